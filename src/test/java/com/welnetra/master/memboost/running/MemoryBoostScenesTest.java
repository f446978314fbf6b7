package com.welnetra.master.memboost.running;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welnetra.base.util.Prefs;
import com.welnetra.base.util.SizeFormatter;
import com.welnetra.master.daemon.DaemonLoopback;
import com.welnetra.master.daemon.DaemonManager;
import com.welnetra.master.main.AppHost;
import com.welnetra.master.main.MainActivity;
import com.welnetra.master.mainpage.MainPage;
import com.welnetra.master.memboost.RunningApps;
import com.welnetra.master.utils.HistoryClearStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Collections;

import mobi.dlclean.boost.R;

/**
 * The memory boost as a user runs it: the home page's row, the scan's list (scene 3), the boost's
 * result (scene 4).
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

    @Test
    public void theRowScansAndTheOperateButtonKillsTheCheckedApps() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        View decor = activity.getWindow().getDecorView();
        AppHost.settle();
        assertTrue(AppHost.clickText(AppHost.find(decor, MainPage.class), R.string.memory_boots));

        RunningApps.await("the scan's list", () -> {
            AppHost.settle();
            MemoryScanView shown = AppHost.find(decor, MemoryScanView.class);
            return shown != null && shown.state == 8;
        });
        MemoryScanView scan = AppHost.find(decor, MemoryScanView.class);
        // The super boost tile, then the apps by size, checked; the system app and this one left out.
        assertEquals(3, scan.listView.getChildCount());
        assertTrue(scan.listView.getChildAt(0) instanceof MemoryBoostItemSuperBoost);
        BoostItemView big = (BoostItemView) scan.listView.getChildAt(1);
        BoostItemView small = (BoostItemView) scan.listView.getChildAt(2);
        assertTrue(texts(big), texts(big).startsWith("com.example.big(com.example.big) " + SizeFormatter.formatSize(3000 * 1024L)));
        assertTrue(texts(small), texts(small).startsWith("com.example.small(com.example.small) " + SizeFormatter.formatSize(1000 * 1024L)));
        assertTrue(big.checkBox.isChecked() && small.checkBox.isChecked());

        small.checkBox.performClick();
        scan.operateButton.performClick();

        String freed = SizeFormatter.formatSize(3000 * 1024L);
        RunningApps.await("the freed size", () -> {
            AppHost.settle();
            MemoryBoostView shown = AppHost.find(decor, MemoryBoostView.class);
            return shown != null && freed.contentEquals(shown.sizeText.getText());
        });
        assertEquals(Collections.singletonList("com.example.big"), RunningApps.killed);
        assertEquals(3000 * 1024L, HistoryClearStore.getHistoryClearSize());
    }
}
