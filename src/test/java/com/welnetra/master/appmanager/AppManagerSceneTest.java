package com.welnetra.master.appmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.welnetra.base.util.Prefs;
import com.welnetra.master.main.AppHost;
import com.welnetra.master.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppManagerSceneTest {

    @BeforeClass
    public static void loadNativeLibrary() {
        System.loadLibrary("gulper");
    }

    @Test
    public void appManagerListsAppsAndUninstallsTheCheckedOnes() throws Exception {
        AppHost.newProcess();
        AppHost.installThisMachine();
        AppManagerPresenterTest.install("com.example.notes", "Notes", 0, 3000);
        AppManagerPresenterTest.install("com.example.game", "Game", 0, 9000);
        AppManagerPresenterTest.install("com.vendor.zeta", "Zeta", ApplicationInfo.FLAG_SYSTEM, 500);
        Prefs.putBooleanIn("QuickSettings", "setting_anonymous_statistics", true);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("entry_from", 1).putExtra("entry_id", 112);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        final AppManagerScanView scene = AppHost.find(activity.getWindow().getDecorView(), AppManagerScanView.class);
        AppManagerPresenterTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return scene.state == 8;
        });
        // Rows: the user group open with its two apps, the system group closed.
        ListAdapter rows = scene.listController.getAdapter();
        assertEquals(4, rows.getCount());
        assertEquals("USER APPS (2)", text(rows.getView(0, null, null), 1));
        assertEquals("Game", text(rows.getView(1, null, null), 1));
        assertEquals("SYSTEM APPS (1)", text(rows.getView(3, null, null), 1));

        rows.getView(1, null, null).performClick();
        rows.getView(2, null, null).performClick();
        scene.operateButton.performClick();
        for (String pkg : new String[]{"com.example.game", "com.example.notes"}) {
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals("package:" + pkg, request.intent.getDataString());
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(pkg);
            new File(RuntimeEnvironment.getApplication().getCacheDir(), pkg + ".apk").delete();
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Scene 113 reports what was freed.
        assertEquals(12000, com.welnetra.base.cache.InstanceCache.getInstance(AppManagerPresenter.class).getTotal());
    }

    private static String text(View row, int child) {
        return ((android.widget.TextView) ((ViewGroup) row).getChildAt(child)).getText().toString();
    }
}
