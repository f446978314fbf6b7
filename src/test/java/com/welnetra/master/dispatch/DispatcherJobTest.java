package com.welnetra.master.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welnetra.base.MainThread;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.backend.ReplacementServer;
import com.welnetra.master.store.SessionPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The lookup's rules; the lookup itself runs from the daemon's start in PeriodicBackendTest.
 */
@RunWith(RobolectricTestRunner.class)
public class DispatcherJobTest {
    private final List<Integer> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        MainThread.init();
        System.loadLibrary("gulper");
    }

    private DispatcherJob startJob() {
        DispatcherJob job = new DispatcherJob();
        job.getSender().addListener((sender, event, args) -> events.add(event));
        job.start();
        return job;
    }

    @Test
    public void recentLookupIsSkippedAndFailuresRetryThreeTimes() throws Exception {
        SessionPrefs prefs = InstanceCache.getInstance(SessionPrefs.class);
        prefs.saveText("http://127.0.0.1:1");
        prefs.saveTimestamp(System.currentTimeMillis() - 3 * 60 * 60 * 1000);
        startJob();
        assertEquals(Integer.valueOf(1), events.get(0));
        assertEquals("http://127.0.0.1:1", prefs.getText());

        events.clear();
        prefs.saveTimestamp(System.currentTimeMillis() - 5 * 60 * 60 * 1000);
        System.setProperty("welnetra.dispatcher.url", "http://127.0.0.1:1/query");
        startJob();
        for (int retry = 1; retry <= 3; retry++) {
            ReplacementServer.await(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
            assertTrue(events.isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30L * retry));
        }
        ReplacementServer.await(() -> !events.isEmpty());
        assertEquals(Integer.valueOf(2), events.get(0));
        assertEquals("http://127.0.0.1:1", prefs.getText());
    }
}
