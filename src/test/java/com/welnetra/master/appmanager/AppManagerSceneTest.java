package com.welnetra.master.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.welnetra.base.util.Prefs;
import com.welnetra.base.util.SizeFormatter;
import com.welnetra.master.main.AppHost;
import com.welnetra.master.main.MainActivity;
import com.welnetra.master.mainpage.MainPage;
import com.welnetra.master.memboost.RunningApps;
import com.welnetra.master.memboost.running.MemoryBoostView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.dlclean.boost.R;

/**
 * The app manager as a user runs it: from the home page's row through the app list (scene 112)
 * to the uninstall's result (scene 113).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppManagerSceneTest {

    private ActivityController<MainActivity> controller;
    private View decor;
    private AppManagerScanView scene;

    @BeforeClass
    public static void loadNativeLibrary() {
        // The rows' icons are themed vectors, which need libgulper.
        System.loadLibrary("gulper");
    }

    @Before
    public void openFromTheHomePage() throws Exception {
        AppHost.newProcess();
        AppHost.installThisMachine();
        // The loading rings turn for as long as they are shown.
        ShadowChoreographer.setPaused(true);
        AppManagerPresenterTest.install("com.example.notes", "Notes", 0, 2000, 400, 600);
        AppManagerPresenterTest.install("com.example.game", "Game", 0, 6000, 1000, 2000);
        AppManagerPresenterTest.install("com.vendor.zeta", "Zeta", ApplicationInfo.FLAG_SYSTEM, 500, 0, 0);
        Prefs.putBooleanIn("QuickSettings", "setting_anonymous_statistics", true);

        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        decor = controller.get().getWindow().getDecorView();
        AppHost.settle();
        assertTrue(AppHost.clickText(AppHost.find(decor, MainPage.class), R.string.app_manage));
        RunningApps.await("the app list", () -> {
            AppHost.settle();
            scene = AppHost.find(decor, AppManagerScanView.class);
            return scene != null && scene.state == 8;
        });
    }

    private List<String> rows() {
        ListView list = AppHost.find(scene, ListView.class);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(AppHost.texts(list.getChildAt(i)).toString());
        }
        return rows;
    }

    @Test
    public void checkedUserAppsAreUninstalledOneByOneAndTheFreedSizeShown() {
        // The user group open, largest first, with sizes; the system group closed.
        assertEquals("[[USER APPS (2)], [Game, " + SizeFormatter.formatSize(9000) + "], [Notes, "
                + SizeFormatter.formatSize(3000) + "], [SYSTEM APPS (1)]]", rows().toString());

        ListView list = AppHost.find(scene, ListView.class);
        list.getChildAt(1).performClick();
        list.getChildAt(2).performClick();
        assertEquals("Selected " + SizeFormatter.formatSize(12000) + " ", scene.countText.getText().toString());
        scene.operateButton.performClick();

        MainActivity activity = controller.get();
        for (String pkg : new String[]{"com.example.game", "com.example.notes"}) {
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_DELETE, request.intent.getAction());
            assertEquals("package:" + pkg, request.intent.getDataString());
            assertEquals(123, request.requestCode);
            // The system's uninstall screen removes the app and answers.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(pkg);
            new File(RuntimeEnvironment.getApplication().getCacheDir(), pkg + ".apk").delete();
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        }
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());

        RunningApps.await("the freed size", () -> {
            AppHost.settle();
            MemoryBoostView result = AppHost.find(decor, MemoryBoostView.class);
            return result != null && AppHost.texts(result).contains(SizeFormatter.formatSize(12000));
        });
    }

    @Test
    public void aSystemAppDisabledInItsDetailsScreenIsLoggedAndShownOnReturn() {
        ListView list = AppHost.find(scene, ListView.class);
        list.getChildAt(3).performClick();
        AppHost.settle();
        assertEquals("[Zeta, " + SizeFormatter.formatSize(500) + " - Enabled]", rows().get(4));

        list.getChildAt(4).performClick();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.vendor.zeta", details.getDataString());
        // The details screen covers the app while the user disables Zeta there.
        controller.pause().stop();
        RuntimeEnvironment.getApplication().getPackageManager().setApplicationEnabledSetting("com.vendor.zeta",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        FlurryAgent.events.clear();
        controller.restart().start().resume();
        AppHost.settle();

        assertEquals("[Zeta, " + SizeFormatter.formatSize(500) + " - Disabled]", rows().get(4));
        boolean logged = false;
        for (FlurryAgent.Event event : FlurryAgent.events) {
            logged |= event.name.equals("APPManager.PreinstallApp") && "Disable".equals(event.parameters.get("Action"));
        }
        assertTrue(logged);
    }
}
