package com.welnetra.master.fileclean.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.welnetra.base.task.BackgroundTask;
import com.welnetra.master.daemon.DaemonProcess;
import com.welnetra.master.fileclean.JunkFixture;
import com.welnetra.master.fileclean.scan2.ScanTaskBase;
import com.welnetra.master.memboost.RunningApps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import gulper.engine.process.config.GulperConfig;

@RunWith(RobolectricTestRunner.class)
public class DepthScanDaemonTest {
    // ScanController's codes: start an advanced scan, a result, the scan's end
    private static final int TASK_START = 0;
    private static final int MSG_FOUND = 2;
    private static final int MSG_DONE = 3;

    private DaemonProcess daemon;

    @After
    public void tearDown() {
        daemon.stop();
    }

    /** ScanController.startTask(requestId), as the main process's client sends it. */
    private void startTask(int requestId) {
        daemon.send(DepthScanDaemon.class, TASK_START, requestId, null);
    }

    @Test
    public void answersAnAdvancedScanWithItsResults() throws Exception {
        File temp = JunkFixture.write("Download/part.tmp", 300);
        File apk = JunkFixture.write("Download/game.apk", 200);
        File sent = JunkFixture.write("WhatsApp/Media/WhatsApp Images/Sent/IMG-1.jpg", 100);
        // the daemon ran before under this version, so it starts no scan of its own
        Context app = RuntimeEnvironment.getApplication();
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        app.getSharedPreferences(app.getPackageName() + GulperConfig.PROCESS_NAME, Context.MODE_PRIVATE)
                .edit().putInt("VersionCode", version).commit();
        daemon = DaemonProcess.start();
        assertTrue(daemon.module(DepthScanDaemon.class).jobs.isEmpty());

        startTask(9);
        RunningApps.await("the scan's end", () -> !daemon.replies(MSG_DONE).isEmpty());

        Map<Long, Bundle> byRule = byRule();
        assertEquals(Arrays.asList(temp.getPath()), list(byRule.get(9001L)));
        assertEquals(5, byRule.get(9001L).getInt("KEY_GROUP_TYPE"));
        assertEquals(101L, byRule.get(9001L).getLong("KEY_TAG_ID"));
        assertEquals(Arrays.asList(apk.getPath()), list(byRule.get(9003L)));
        assertEquals(6, byRule.get(9003L).getInt("KEY_GROUP_TYPE"));
        // App rules of level 1 carry their package and its aliases.
        assertEquals(Arrays.asList(sent.getPath()), list(byRule.get(1003L)));
        assertEquals(1, byRule.get(1003L).getInt("KEY_GROUP_TYPE"));
        assertEquals("com.whatsapp", byRule.get(1003L).getString("KEY_PKG"));
        assertEquals("com.whatsapp.w4b", byRule.get(1003L).getStringArray("KEY_PKG_ALIAS")[0]);
        for (int id : ids()) {
            assertEquals(9, id);
        }
    }

    @Test
    public void aClientTakesOverTheDaemonsOwnScan() throws Exception {
        File temp = JunkFixture.write("cache/old.tmp", 10);
        // a phone's storage takes a while: the scan's background work waits until the client asked
        CountDownLatch storage = new CountDownLatch(1);
        BackgroundTask.serialExecutor.execute(() -> {
            try {
                storage.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // On a first install the daemon starts the advanced scan itself, with id 0.
        daemon = DaemonProcess.start();
        ScanTaskBase own = daemon.module(DepthScanDaemon.class).jobs.get(0);
        assertEquals(0, own.status);

        // a client asking for the same scan gets it and its results
        startTask(4);
        storage.countDown();
        RunningApps.await("the scan's end", () -> !daemon.replies(MSG_DONE).isEmpty());

        assertEquals(4, own.status);
        assertEquals(Arrays.asList(temp.getPath()), list(byRule().get(9001L)));
        assertTrue(ids().size() > 1);
        for (int id : ids()) {
            assertEquals(4, id);
        }
    }

    private List<Integer> ids() {
        List<Integer> ids = daemon.replyIds(MSG_FOUND);
        ids.addAll(daemon.replyIds(MSG_DONE));
        return ids;
    }

    private Map<Long, Bundle> byRule() {
        Map<Long, Bundle> byRule = new HashMap<>();
        for (Bundle bundle : daemon.replies(MSG_FOUND)) {
            byRule.put(bundle.getLong("KEY_RULE_ID"), bundle);
        }
        return byRule;
    }

    private static List<String> list(Bundle bundle) {
        return Arrays.asList(bundle.getStringArray("KEY_RULE_PATH_LIST"));
    }
}
