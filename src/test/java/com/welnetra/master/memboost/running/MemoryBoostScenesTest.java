package com.welnetra.master.memboost.running;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.util.Prefs;
import com.welnetra.base.util.SizeFormatter;
import com.welnetra.master.base.androidsettings.auto.SettingsScreen;
import com.welnetra.master.daemon.DaemonLoopback;
import com.welnetra.master.daemon.DaemonManager;
import com.welnetra.master.main.AppHost;
import com.welnetra.master.main.MainActivity;
import com.welnetra.master.mainpage.MainPage;
import com.welnetra.master.memboost.RunningApps;
import com.welnetra.master.memboost.utils.killer.superboost.SuperBoostMaskView;
import com.welnetra.master.utils.HistoryClearStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mobi.dlclean.boost.R;

/**
 * The memory boost as a user runs it: the home page's row, the scan's list (scene 3), the boost's
 * result (scene 4); the super boost tile, the accessibility service and the force-stops on the
 * settings pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.ShadowMemory.class)
public class MemoryBoostScenesTest {

    @Before
    public void setUp() throws Exception {
        // The scenes' rings turn without end: with the Choreographer paused, idle() leaves them.
        ShadowChoreographer.setPaused(true);
        AppHost.newProcess();
        RunningApps.reset();
        RunningApps.run("com.example.small", 1000, false);
        RunningApps.run("com.example.big", 3000, false);
        RunningApps.run("com.android.phone", 5000, true);
        new DaemonLoopback(DaemonLoopback.class);
        DaemonManager.start(DaemonLoopback.class, null);
        Prefs.putBooleanIn("QuickSettings", "setting_anonymous_statistics", true);
    }

    private static String texts(BoostItemView row) {
        return ((TextView) row.getChildAt(1)).getText() + " " + ((TextView) row.getChildAt(2)).getText();
    }

    /** The home page's memory boost row, tapped: the scan's list once it is done. */
    private static MemoryScanView openScanList(View decor) {
        AppHost.settle();
        assertTrue(AppHost.clickText(AppHost.find(decor, MainPage.class), R.string.memory_boots));
        RunningApps.await("the scan's list", () -> {
            AppHost.settle();
            MemoryScanView shown = AppHost.find(decor, MemoryScanView.class);
            return shown != null && shown.state == 8;
        });
        return AppHost.find(decor, MemoryScanView.class);
    }

    @Test
    public void theRowScansAndTheOperateButtonKillsTheCheckedApps() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        View decor = activity.getWindow().getDecorView();
        MemoryScanView scan = openScanList(decor);
        // The super boost tile, then the apps by size, checked; the system app and this one left out.
        assertEquals(3, scan.listView.getChildCount());
        assertTrue(scan.listView.getChildAt(0) instanceof MemoryBoostItemSuperBoost);
        BoostItemView big = (BoostItemView) scan.listView.getChildAt(1);
        BoostItemView small = (BoostItemView) scan.listView.getChildAt(2);
        assertTrue(texts(big), texts(big).startsWith("com.example.big(com.example.big) " + SizeFormatter.formatSize(3000 * 1024L)));
        assertTrue(texts(small), texts(small).startsWith("com.example.small(com.example.small) " + SizeFormatter.formatSize(1000 * 1024L)));
        assertTrue(big.checkBox.isChecked() && small.checkBox.isChecked());

        small.checkBox.performClick();
        // The boost names the app it kills, then reports its end.
        List<Integer> boost = new ArrayList<>();
        InstanceCache.getInstance(MemoryBoostController.class).getDispatcher().addListener((sender, what, data) -> {
            if (what == 12 || what == 13) {
                boost.add(what);
            }
        });
        scan.operateButton.performClick();

        String freed = SizeFormatter.formatSize(3000 * 1024L);
        RunningApps.await("the freed size", () -> {
            AppHost.settle();
            MemoryBoostView shown = AppHost.find(decor, MemoryBoostView.class);
            return shown != null && freed.contentEquals(shown.sizeText.getText());
        });
        assertEquals(Collections.singletonList("com.example.big"), RunningApps.killed);
        assertEquals(Arrays.asList(12, 13), boost);
        assertEquals(3000 * 1024L, HistoryClearStore.getHistoryClearSize());
        // the unchecked app went on the daemon's ignore list, which its file keeps
        RunningApps.awaitStored("rail", "com.example.small");
    }

    @Test
    public void theSuperBoostTileOpensTheSettingsAgainAfterTheWaitRanOut() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup().get();
        View tile = openScanList(activity.getWindow().getDecorView()).listView.getChildAt(0);
        tile.performClick();
        // The service stays off past the 5 s wait; the user taps the tile again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        shadowOf(app).clearNextStartedActivities();
        tile.performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void theSuperBoostTileTurnsTheServiceOnAndTheBoostForceStopsOnTheSettingsPages() {
        RunningApps.run("com.example.mid", 2000, false);
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        View decor = main.get().getWindow().getDecorView();
        MemoryScanView scan = openScanList(decor);
        // The tile first, as the service is off; big, mid and small follow, and small is unchecked.
        assertEquals(2, scan.listView.getAdapter().getItemViewType(0));
        ((BoostItemView) scan.listView.getChildAt(3)).checkBox.performClick();

        // The tile opens the accessibility settings, over the app.
        shadowOf(app).clearNextStartedActivities();
        scan.listView.getChildAt(0).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        main.pause().stop();

        // The user turns the service on; its page shows the description, and the watcher goes back.
        SettingsScreen settings = new SettingsScreen();
        RunningApps.await("the watcher", () -> {
            AppHost.settle();
            settings.showText(app.getString(R.string.accessibility_desc));
            return settings.globalActions().contains(AccessibilityService.GLOBAL_ACTION_BACK);
        });
        settings.globalActions().clear();
        main.restart().resume();
        AppHost.settle();
        // Connected, the tile gives way to the separator.
        assertEquals(1, scan.listView.getAdapter().getItemViewType(0));
        assertTrue(scan.listView.getChildAt(0) instanceof MemoryBoostItemSeparator);

        scan.operateButton.performClick();
        List<String> pages = new ArrayList<>();
        List<String> mask = new ArrayList<>();
        final Intent[] page = new Intent[1];
        while (!settings.globalActions().contains(AccessibilityService.GLOBAL_ACTION_BACK)) {
            RunningApps.await("a settings page or the end", () -> {
                AppHost.settle();
                return (page[0] = settings.nextPage()) != null
                        || settings.globalActions().contains(AccessibilityService.GLOBAL_ACTION_BACK);
            });
            if (page[0] != null) {
                if (pages.isEmpty()) {
                    // The mask's counter runs up to the first app's size in 5 s.
                    AppHost.settle();
                    AppHost.settle();
                    mask.addAll(AppHost.texts(AppHost.window(SuperBoostMaskView.class)));
                }
                pages.add(page[0].getData().getSchemeSpecificPart());
                settings.show("com.android.settings:id/force_stop_button");
                settings.show("android:id/button1");
            }
        }

        // Both are killed directly; both still run, so each is then force-stopped on its page
        // under the mask, and the settings app last.
        assertEquals(Arrays.asList("com.example.big", "com.example.mid"), RunningApps.killed);
        assertEquals(Arrays.asList("com.example.big", "com.example.mid", "com.android.settings"), pages);
        assertEquals(6, settings.taps.size());
        assertTrue(mask.toString(), mask.contains(" 1/2") && mask.contains("com.example.big")
                && mask.contains(SizeFormatter.formatSizeShort(3000 * 1024L)));
        String freed = SizeFormatter.formatSize(5000 * 1024L);
        RunningApps.await("the freed size", () -> {
            AppHost.settle();
            MemoryBoostView shown = AppHost.find(decor, MemoryBoostView.class);
            return shown != null && freed.contentEquals(shown.sizeText.getText()) && AppHost.window(SuperBoostMaskView.class) == null;
        });
    }
}
