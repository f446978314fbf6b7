package com.welnetra.master.memboost.running;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.FrameLayout;

import com.welnetra.base.AppContext;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.master.daemon.DaemonLoopback;
import com.welnetra.master.daemon.DaemonManager;
import com.welnetra.master.memboost.RunningApps;
import com.welnetra.master.base.androidsettings.auto.SettingsScreen;
import com.welnetra.master.memboost.model.AppItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.dlclean.boost.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.ShadowMemory.class)
public class MemoryBoostControllerTest {
    private final List<Integer> events = new ArrayList<>();
    private final ObjectListener listener = new ObjectListener() {
        @Override
        public void onEvent(Object sender, int what, PooledIntMap args) {
            events.add(what);
        }
    };
    private MemoryBoostController controller;

    @Before
    public void setUp() throws Exception {
        RunningApps.reset();
        RunningApps.run("com.example.small", 1000, false);
        RunningApps.run("com.example.big", 3000, false);
        RunningApps.run("com.example.mid", 2000, false);
        new DaemonLoopback(DaemonLoopback.class);
        DaemonManager.start(DaemonLoopback.class, null);
        controller = InstanceCache.getInstance(MemoryBoostController.class);
        controller.addListener(listener);
    }

    private void scan() {
        controller.start();
        RunningApps.await("the scan's list", () -> events.contains(3));
    }

    @Test
    public void superBoostForceStopsTheAppsStillRunningOnTheirSettingsPages() {
        SettingsScreen settings = new SettingsScreen();
        AppContext.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        scan();
        controller.getMemoryItems().get(2).setChecked(false);

        controller.pause();
        RunningApps.await("the boost's start", () -> events.contains(13));
        List<String> pages = new ArrayList<>();
        final Intent[] page = new Intent[1];
        while (!settings.globalActions().contains(AccessibilityService.GLOBAL_ACTION_BACK)) {
            RunningApps.await("a settings page or the end", () -> (page[0] = settings.nextPage()) != null
                    || settings.globalActions().contains(AccessibilityService.GLOBAL_ACTION_BACK));
            if (page[0] != null) {
                pages.add(page[0].getData().getSchemeSpecificPart());
                settings.show("com.android.settings:id/force_stop_button");
                settings.show("android:id/button1");
            }
        }

        // Both are killed directly; the first one still running is then force-stopped on its page,
        // and the settings app last.
        assertEquals(Arrays.asList("com.example.big", "com.example.mid"), RunningApps.killed);
        assertEquals(Arrays.asList("com.example.big", "com.android.settings"), pages);
        assertEquals(4, settings.taps.size());
    }

    @Test
    public void theSuperBoostTileOpensTheAccessibilitySettingsAndTheServiceComesBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        scan();
        MemoryBoostAdapter adapter = new MemoryBoostAdapter(activity);
        adapter.setData(controller.getMemoryItems());
        assertEquals(2, adapter.getItemViewType(0));
        assertEquals(0, adapter.getItemViewType(1));

        adapter.getView(0, null, new FrameLayout(activity)).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, page.getAction());

        // The user turns the service on; its page shows the description, and the watcher goes back.
        SettingsScreen settings = new SettingsScreen();
        RunningApps.await("the watcher", () -> {
            settings.showText(activity.getString(R.string.accessibility_desc));
            return settings.globalActions().contains(AccessibilityService.GLOBAL_ACTION_BACK);
        });
        controller.updateSuperBoostState();
        assertEquals(1, adapter.getItemViewType(0));
    }

    @Test
    public void keepListEditsFromTheListReachTheNextScan() {
        scan();
        controller.getMemoryItems().get(0).setChecked(false);
        AppItem mid = controller.getMemoryItems().get(1);
        assertEquals("com.example.mid", mid.getPackageName());
        controller.removeItem(mid);
        assertEquals(4000 * 1024L, controller.getStartTime());
        controller.create();
        controller.removeListener(listener);
        events.clear();
        controller.addListener(listener);

        scan();

        // "add_keep_list" left mid out; unchecking keeps big in the list, unchecked and last.
        List<AppItem> items = controller.getMemoryItems();
        assertEquals(2, items.size());
        assertEquals("com.example.small", items.get(0).getPackageName());
        assertEquals("com.example.big", items.get(1).getPackageName());
        assertFalse(items.get(1).isChecked());
    }
}
