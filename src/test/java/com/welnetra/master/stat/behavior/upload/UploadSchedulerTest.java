package com.welnetra.master.stat.behavior.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.welnetra.base.task.BackgroundTask;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.util.FileUtils;
import com.welnetra.master.backend.ReplacementServer;
import com.welnetra.master.stat.behavior.BehaviorTracker;
import com.welnetra.master.stat.behavior.store.BehaviorPrefs;
import com.welnetra.master.store.SessionPrefs;
import com.welnetra.master.userinfo.AppChangeHandler;
import com.welnetra.master.userinfo.UserInfoTask;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The upload's rules; an upload from its start (the daemon's registration logging the day's start)
 * runs in PeriodicBackendTest.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadSchedulerTest {
    private static final long HOUR = 3600 * 1000L;

    @Rule
    public final ReplacementServer server = ReplacementServer.lookedUp();
    private File logDir;
    private String token;
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        List<Integer> registered = new ArrayList<>();
        UserInfoTask registration = new UserInfoTask();
        registration.getSender().addListener((sender, event, args) -> registered.add(event));
        registration.start();
        ReplacementServer.await(() -> !registered.isEmpty());
        token = InstanceCache.getInstance(AppChangeHandler.class).getUserToken();

        logDir = new File(FileUtils.joinPaths(FileUtils.filesDir, "user_behavior_log"));
        FileUtils.deleteRecursively(logDir.getPath());
        InstanceCache.getInstance(UploadScheduler.class).getExecutor()
            .addListener((sender, event, args) -> results.add(event));
    }

    private String[] logFiles() {
        String[] names = logDir.list();
        return names == null ? new String[0] : names;
    }

    private JsonArray serverEvents() throws Exception {
        JsonArray events = server.state().getAsJsonObject("events").getAsJsonArray(token);
        return events == null ? new JsonArray() : events;
    }

    /** Waits until the scheduler has listed the files again after a success and is idle. */
    private void awaitIdle() throws Exception {
        AtomicBoolean drained = new AtomicBoolean();
        BackgroundTask.serialExecutor.execute(() -> drained.set(true));
        ReplacementServer.await(drained::get);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Tracks an event and runs the upload attempt that tracking schedules a second later. */
    private void trackAndUpload(int eventType) throws Exception {
        results.clear();
        BehaviorTracker.track(eventType);
        ReplacementServer.await(() -> logFiles().length > 0
            && new String(Files.readAllBytes(new File(logDir, logFiles()[0]).toPath()),
                StandardCharsets.UTF_8).contains("\"event_type\":" + eventType));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ReplacementServer.await(() -> !results.isEmpty());
    }

    @Test
    public void aFailedUploadKeepsTheFileAndBacksOff() throws Exception {
        BehaviorPrefs prefs = InstanceCache.getInstance(BehaviorPrefs.class);
        InstanceCache.getInstance(SessionPrefs.class).saveText("http://127.0.0.1:1");
        prefs.saveUploadBackoff(System.currentTimeMillis() - 90 * 60 * 1000);

        trackAndUpload(6);
        assertEquals(Integer.valueOf(3), results.get(0));
        assertEquals(1, logFiles().length);
        assertEquals(1, prefs.getFailCount());

        // one failure doubles the wait to 2 hours, of which 90 minutes have passed
        InstanceCache.getInstance(SessionPrefs.class).saveText(server.url);
        results.clear();
        InstanceCache.getInstance(UploadScheduler.class).tryUpload();
        assertEquals(Integer.valueOf(1), results.get(0));
        assertEquals(1, logFiles().length);

        prefs.saveUploadBackoff(System.currentTimeMillis() - 2 * HOUR);
        results.clear();
        InstanceCache.getInstance(UploadScheduler.class).tryUpload();
        ReplacementServer.await(() -> logFiles().length == 0);
        awaitIdle();
        assertEquals(6, serverEvents().get(0).getAsJsonObject().get("event_type").getAsInt());
    }

    @Test
    public void recordsOlderThan30DaysAreDroppedUnsent() throws Exception {
        logDir.mkdirs();
        long old = System.currentTimeMillis() - 31 * 24 * HOUR;
        Files.write(new File(logDir, old + "-1-1").toPath(),
            ("{\"logs\":[{\"log_time\":" + old + ",\"event_type\":7}]}").getBytes(StandardCharsets.UTF_8));

        InstanceCache.getInstance(UploadScheduler.class).tryUpload();
        ReplacementServer.await(() -> logFiles().length == 0);
        assertEquals(Integer.valueOf(1), results.get(0));
        assertFalse(server.state().getAsJsonObject("events").has(token));
        assertTrue(InstanceCache.getInstance(BehaviorPrefs.class).getFailCount() == 0);
    }

    @Test
    public void aFileWithNoRecordsIsDroppedSoTheNextIsSent() throws Exception {
        logDir.mkdirs();
        long now = System.currentTimeMillis();
        Files.write(new File(logDir, (now - HOUR) + "-1-1").toPath(), "{\"logs\":[]}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(logDir, now + "-1-2").toPath(),
            ("{\"logs\":[{\"log_time\":" + now + ",\"event_type\":8}]}").getBytes(StandardCharsets.UTF_8));

        InstanceCache.getInstance(UploadScheduler.class).tryUpload();
        ReplacementServer.await(() -> logFiles().length == 1);
        InstanceCache.getInstance(UploadScheduler.class).tryUpload();
        ReplacementServer.await(() -> logFiles().length == 0);
        awaitIdle();
        assertEquals(8, serverEvents().get(0).getAsJsonObject().get("event_type").getAsInt());
    }
}
