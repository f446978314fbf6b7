package com.welnetra.master.boostbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ListView;

import com.welnetra.base.util.Prefs;
import com.welnetra.master.appmanager.AppManagerPresenterTest;
import com.welnetra.master.boostbox.apps.AppInfo;
import com.welnetra.master.boostbox.apps.BoostDatabase;
import com.welnetra.master.boostbox.apps.Shortcut;
import com.welnetra.master.main.AppHost;
import com.welnetra.master.main.MainActivity;
import com.welnetra.master.mainpage.MainPage;
import com.welnetra.master.memboost.RunningApps;
import com.welnetra.master.shortcut.LauncherShortcuts;
import com.welnetra.master.ui.view.BootsButtonDragLayer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.dlclean.boost.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LauncherShortcuts.class)
public class BoostBoxTest {

    @BeforeClass
    public static void loadNativeLibrary() {
        // The box icon is drawn from a themed vector, which needs libgulper.
        System.loadLibrary("gulper");
    }

    /**
     * A new process for each test; the box database stays open across the tests of one sandbox
     * and is emptied here.
     */
    @Before
    public void newProcess() throws Exception {
        AppHost.newProcess();
        AppHost.installThisMachine();
        for (Shortcut box : BoostDatabase.getInstance().getShortcuts()) {
            BoostDatabase.getInstance().removeCategory(box.category);
        }
    }

    @Test
    public void boxCreatedWithTwoAppsIsSavedAndShowsInTheGrid() throws Exception {
        installLaunchable("com.example.notes", "Notes");
        installLaunchable("com.example.game", "Game");
        // The first-run guide has been answered.
        Prefs.putBooleanIn("QuickSettings", "setting_anonymous_statistics", true);

        MainActivity activity = AppHost.openMainActivity();
        assertTrue(AppHost.clickText(AppHost.find(activity.getWindow().getDecorView(), MainPage.class), R.string.boost_box));
        AppHost.settle();
        BoostBoxManagePage manage = AppHost.find(activity.getWindow().getDecorView(), BoostBoxManagePage.class);
        assertEquals(0, manage.adapter.getCount());

        // "Create" opens the add page in mode 3, which lists the launchable apps.
        AppHost.find(manage, BootsButtonDragLayer.class).getButton().performClick();
        AppHost.settle();
        final BoostBoxAddPage add = AppHost.find(activity.getWindow().getDecorView(), BoostBoxAddPage.class);
        RunningApps.await("the launchable apps", () -> add.items != null && add.items.size() >= 2);
        ListView list = AppHost.find(add, ListView.class);
        for (int i = 0; i < add.items.size(); i++) {
            if (add.items.get(i).packageName.startsWith("com.example.")) {
                list.performItemClick(add.adapter.getView(i, null, list), i, i);
            }
        }
        AppHost.find(add, Button.class).performClick();
        AppHost.settle();

        List<String> saved = AppInfo.toPackageNames(BoostDatabase.getInstance().getAppsInCategory(1));
        assertEquals(2, saved.size());
        assertTrue(saved.containsAll(Arrays.asList("com.example.notes", "com.example.game")));
        assertEquals("Boost Box", BoostDatabase.getInstance().getShortcutName(1));
        // The manage page shows the box with both apps, its shortcut asked of the launcher and
        // previewed once.
        assertEquals(1, manage.adapter.getCount());
        BoostBoxCategoryView row = (BoostBoxCategoryView) manage.adapter.getView(0, null, AppHost.find(manage, ListView.class));
        assertEquals(saved, AppInfo.toPackageNames(row.gridView.getApps()));
        assertEquals("Boost Box", pinnedLabels().get(0));
        assertTrue(ShadowDialog.getLatestDialog() instanceof BoostBoxDialog);
    }

    @Test
    public void launchingFromTheBoxStartsTheApp() throws Exception {
        installLaunchable("com.example.notes", "Notes");
        BoostDatabase.getInstance().addShortcut(4, "Work");
        BoostDatabase.getInstance().addApp(4, "com.example.notes");

        BoostBoxUtil.createShortcutWithIcons(4, "Work", null);
        // The launcher opens the box through the intent of its pinned shortcut.
        Intent intent = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class)
                .getPinnedShortcuts().get(0).getIntent();
        BoostBoxActivity activity = Robolectric.buildActivity(BoostBoxActivity.class, intent).setup().get();
        BoostBoxGridView grid = AppHost.find(activity.getWindow().getDecorView(), BoostBoxGridView.class);
        assertEquals("com.example.notes", grid.getApps().get(0).packageName);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        final Application app = RuntimeEnvironment.getApplication();
        final List<Intent> started = new ArrayList<>();
        RunningApps.await("the app's start", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                started.add(next);
            }
            return !started.isEmpty();
        });
        assertEquals("com.example.notes", started.get(0).getComponent().getPackageName());
        assertTrue(activity.isFinishing());
    }

    private static List<String> pinnedLabels() {
        List<String> labels = new ArrayList<>();
        for (ShortcutInfo info : RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class)
                .getPinnedShortcuts()) {
            if (info.isEnabled()) {
                labels.add(info.getShortLabel().toString());
            }
        }
        return labels;
    }

    static void installLaunchable(String pkg, String label) throws Exception {
        AppManagerPresenterTest.install(pkg, label, 0, 1000, 0, 0);
        Application app = RuntimeEnvironment.getApplication();
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg,
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
    }
}
