package com.welnetra.master.memboost.model.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.welnetra.master.daemon.DaemonProcess;
import com.welnetra.master.memboost.RunningApps;
import com.welnetra.master.memboost.model.RunningAppInfoParcelable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.ShadowMemory.class)
public class BoostServiceTest {
    private DaemonProcess daemon;
    private int bigPid;
    private int smallPid;

    @Before
    public void setUp() throws Exception {
        RunningApps.reset();
        RunningApps.run(RuntimeEnvironment.getApplication().getPackageName(), 9000, false);
        RunningApps.run("com.android.phone", 8000, true);
        bigPid = RunningApps.run("com.example.big", 3000, false);
        smallPid = RunningApps.run("com.example.small", 1000, false);
        daemon = DaemonProcess.start();
    }

    @After
    public void tearDown() {
        daemon.stop();
    }

    /** BoostClient's request: a package on one of the lists (1/2 ignore, 3/4 keep). */
    private void sendRequest(int type, String pkg) {
        Bundle bundle = new Bundle();
        bundle.putString(BoostClient.KEY_PKG, pkg);
        daemon.send(BoostService.class, type, bundle);
    }

    private Map<String, RunningAppInfoParcelable> scan() {
        int scans = daemon.replies(BoostClient.SCAN_FINISHED).size();
        daemon.send(BoostService.class, BoostClient.SCAN_PROCESS);
        RunningApps.await("the scan's list", () -> daemon.replies(BoostClient.SCAN_FINISHED).size() > scans);
        List<Bundle> lists = daemon.replies(BoostClient.SCAN_FINISHED);
        ArrayList<RunningAppInfoParcelable> result = lists.get(lists.size() - 1).getParcelableArrayList(BoostClient.KEY_RESULT_LIST);
        Map<String, RunningAppInfoParcelable> byName = new HashMap<>();
        for (RunningAppInfoParcelable app : result) {
            byName.put(app.getPackageName(), app);
        }
        return byName;
    }

    @Test
    public void scanListsRunningAppsWithTheirSizeAndLeavesProtectedOnesOut() {
        Map<String, RunningAppInfoParcelable> apps = scan();

        assertEquals(2, apps.size());
        assertEquals(3000 * 1024L, apps.get("com.example.big").getMemory());
        assertEquals(1000 * 1024L, apps.get("com.example.small").getMemory());
        assertFalse(apps.get("com.example.big").isWhitelisted());
        List<String> found = new ArrayList<>();
        for (Bundle progress : daemon.replies(BoostClient.PROCESS_FOUND)) {
            found.add(progress.getString(BoostClient.KEY_PKG));
        }
        assertTrue(found.contains("com.example.big"));
    }

    @Test
    public void keepListEditsReachTheScan() {
        sendRequest(3, "com.example.big");
        sendRequest(1, "com.example.small");

        Map<String, RunningAppInfoParcelable> apps = scan();

        // The keep list leaves the app out; the ignore list keeps it, unchecked.
        assertFalse(apps.containsKey("com.example.big"));
        assertTrue(apps.get("com.example.small").isWhitelisted());

        sendRequest(4, "com.example.big");
        assertTrue(scan().containsKey("com.example.big"));
    }

    @Test
    public void oneBoostKillsTheRunningApps() {
        daemon.send(BoostService.class, BoostClient.BOOST_PROCESS);

        RunningApps.await("the kills", () -> RunningApps.killed.size() == 2);
        assertTrue(RunningApps.killed.contains("com.example.big"));
        assertTrue(RunningApps.killed.contains("com.example.small"));
    }

    @Test
    public void onARootedDeviceTheBoostForceStopsThroughSuAndKillsEveryProcessOfTheAppsUsers() throws Exception {
        RunningApps.rooted();
        RunningApps.psOutput = "USER PID PPID VSIZE RSS WCHAN PC S NAME\n"
                + "u0_a50 " + bigPid + " 1 1000 100 0 0 S com.example.big\n"
                + "u0_a50 9100000 1 1000 100 0 0 S com.example.big:push\n"
                + "u0_a51 " + smallPid + " 1 1000 100 0 0 S com.example.small\n"
                + "system 9100001 1 1000 100 0 0 S system_server\n";

        daemon.send(BoostService.class, BoostClient.BOOST_PROCESS);
        RunningApps.await("the kill", () -> RunningApps.suCommands.stream().anyMatch(c -> c.startsWith("kill -9")));

        List<String> commands = RunningApps.suCommands;
        assertTrue(commands.contains("am force-stop 'com.example.big' --user 0"));
        assertTrue(commands.contains("am force-stop 'com.example.small' --user 0"));
        String kill = commands.get(commands.size() - 1);
        assertEquals(new HashSet<>(Arrays.asList("kill", "-9", "" + bigPid, "9100000", "" + smallPid)),
                new HashSet<>(Arrays.asList(kill.trim().split(" "))));
        assertTrue(RunningApps.killed.isEmpty());
    }
}
