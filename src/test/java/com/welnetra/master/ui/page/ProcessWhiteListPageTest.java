package com.welnetra.master.ui.page;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.util.Prefs;
import com.welnetra.master.daemon.DaemonLoopback;
import com.welnetra.master.daemon.DaemonService;
import com.welnetra.master.main.AppHost;
import com.welnetra.master.main.MainActivity;
import com.welnetra.master.main.MainScene;
import com.welnetra.master.main.controller.SceneFactory;
import com.welnetra.master.memboost.RunningApps;
import com.welnetra.master.model.AppItem;
import com.welnetra.master.ui.setting.SettingPage;
import com.welnetra.master.ui.view.UcListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import mobi.dlclean.boost.R;

/**
 * The keep lists, opened from the settings page: a tap on an installed app puts it on the list
 * in the daemon, which stores it (the page's process shares the lists' objects here, the file is
 * written by the daemon's edit alone).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.ShadowMemory.class)
public class ProcessWhiteListPageTest {
    private MainActivity activity;

    /** Taps the app's row on the shown keep list page, once the installed apps are listed. */
    private void tapApp(String pkg) {
        WhiteListPage page = AppHost.find(activity.getWindow().getDecorView(), WhiteListPage.class);
        assertNotNull(page);
        RunningApps.await("the installed apps", () -> {
            AppHost.settle();
            return AppHost.find(page, UcListView.class).getAdapter() != null;
        });
        int position = -1;
        for (int i = 0; i < page.apps.size(); i++) {
            if (pkg.equals(page.apps.get(i).getLabel())) {
                position = i;
            }
        }
        AppItem app = page.apps.get(position);
        assertFalse(app.isSelected());
        UcListView list = AppHost.find(page, UcListView.class);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        assertTrue(app.isSelected());
    }

    @Test
    public void settingsOpenBothKeepListsWhoseTapsReachTheDaemon() throws Exception {
        // The pages' loading ring turns without end; with the Choreographer paused its frames
        // don't keep the looper busy.
        ShadowChoreographer.setPaused(true);
        RunningApps.reset();
        RunningApps.run("com.example.big", 3000, false);
        RunningApps.run("com.example.small", 1000, false);
        new DaemonLoopback(DaemonService.class);
        Prefs.putBooleanIn("QuickSettings", "setting_anonymous_statistics", true);
        activity = AppHost.openMainActivity();
        // the home page menu's "settings" (MainPageScreensTest opens it through the menu)
        InstanceCache.getInstance(SceneFactory.class).push(InstanceCache.getInstance(MainScene.class), 10);
        AppHost.settle();
        View settings = AppHost.find(activity.getWindow().getDecorView(), SettingPage.class);

        // scene 11: the kept app goes on the daemon's WhiteList (BoostServiceTest: the scan leaves it out)
        assertTrue(AppHost.clickText(settings, R.string.settings_keep_list_title));
        AppHost.settle();
        tapApp("com.example.big");
        RunningApps.awaitStored("rawl", "com.example.big");

        // back to the settings, scene 12: the app goes on the daemon's CleanWhiteList
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.settle();
        assertNull(AppHost.find(activity.getWindow().getDecorView(), WhiteListPage.class));
        assertTrue(AppHost.clickText(settings, R.string.settings_cachewhite_title));
        AppHost.settle();
        tapApp("com.example.small");
        RunningApps.awaitStored("cwl", "com.example.small");
    }
}
