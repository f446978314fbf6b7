package com.welnetra.master.memboost.running;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.master.daemon.DaemonLoopback;
import com.welnetra.master.daemon.DaemonManager;
import com.welnetra.master.memboost.RunningApps;
import com.welnetra.master.memboost.model.AppItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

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
