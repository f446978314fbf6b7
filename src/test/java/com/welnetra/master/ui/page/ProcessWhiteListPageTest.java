package com.welnetra.master.ui.page;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.AdapterView;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.daemon.DaemonChannel;
import com.welnetra.master.daemon.DaemonLoopback;
import com.welnetra.master.daemon.DaemonManager;
import com.welnetra.master.memboost.RunningApps;
import com.welnetra.master.memboost.model.applist.WhiteList;
import com.welnetra.master.model.AppItem;
import com.welnetra.master.ui.view.UcListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.ShadowMemory.class)
public class ProcessWhiteListPageTest {
    @Before
    public void setUp() throws Exception {
        // The page's loading ring turns without end; with the Choreographer paused its frames don't
        // keep idle() in RunningApps.await busy, and idleFor moves the clock for delayed posts.
        ShadowChoreographer.setPaused(true);
        RunningApps.reset();
        RunningApps.run("com.example.big", 3000, false);
        RunningApps.run("com.example.small", 1000, false);
        new DaemonLoopback(DaemonLoopback.class);
        DaemonManager.start(DaemonLoopback.class, null);
    }

    private static UcListView list(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View child = group.getChildAt(i);
            if (child instanceof UcListView) {
                return (UcListView) child;
            }
            if (child instanceof android.view.ViewGroup) {
                UcListView found = list((android.view.ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aTapOnTheKeepListPageKeepsTheAppOutOfTheScan() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProcessWhiteListPage page = new ProcessWhiteListPage(activity);
        WhiteListPage list = (WhiteListPage) page.getChildAt(0);
        page.onShowing(true, null);
        page.onHiding(true, null);
        RunningApps.await("the installed apps", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.apps.size() >= 2;
        });

        int position = -1;
        for (int i = 0; i < list.apps.size(); i++) {
            if ("com.example.big".equals(list.apps.get(i).getLabel())) {
                position = i;
            }
        }
        AppItem big = list.apps.get(position);
        assertFalse(big.isSelected());
        UcListView listView = list(list);
        listView.getOnItemClickListener().onItemClick(listView, null, position, position);

        assertTrue(big.isSelected());
        RunningApps.await("the daemon's keep list",
                () -> InstanceCache.getInstance(WhiteList.class).getData().whiteList().contains("com.example.big"));
    }
}
