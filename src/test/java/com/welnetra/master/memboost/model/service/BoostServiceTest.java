package com.welnetra.master.memboost.model.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.welnetra.master.daemon.DaemonChannel;
import com.welnetra.master.daemon.DaemonModule;
import com.welnetra.master.memboost.RunningApps;
import com.welnetra.master.memboost.model.RunningAppInfoParcelable;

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
    private final List<String> found = new ArrayList<>();
    private ArrayList<RunningAppInfoParcelable> result;
    private final BoostService service = new BoostService();
    private int bigPid;
    private int smallPid;

    @Before
    public void setUp() throws Exception {
        RunningApps.reset();
        service.setHost(new DaemonChannel() {
            @Override
            public void dispatch(int what, int arg1, Bundle data) {
                if (what == BoostClient.PROCESS_FOUND) {
                    found.add(data.getString(BoostClient.KEY_PKG));
                } else if (what == BoostClient.SCAN_FINISHED) {
                    result = data.getParcelableArrayList(BoostClient.KEY_RESULT_LIST);
                }
            }

            @Override
            public void dispatchTo(Class<? extends DaemonModule> cls, int what, int arg1, Bundle data) {
            }
        });
        RunningApps.run(RuntimeEnvironment.getApplication().getPackageName(), 9000, false);
        RunningApps.run("com.android.phone", 8000, true);
        bigPid = RunningApps.run("com.example.big", 3000, false);
        smallPid = RunningApps.run("com.example.small", 1000, false);
    }

    private Map<String, RunningAppInfoParcelable> scan() {
        result = null;
        service.onMessage(BoostClient.SCAN_PROCESS, -1, new Bundle());
        RunningApps.await("the scan's list", () -> result != null);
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
        assertTrue(found.contains("com.example.big"));
    }

    @Test
    public void keepListEditsReachTheScan() {
        Bundle keep = new Bundle();
        keep.putString(BoostClient.KEY_PKG, "com.example.big");
        service.onMessage(3, -1, keep);
        Bundle ignore = new Bundle();
        ignore.putString(BoostClient.KEY_PKG, "com.example.small");
        service.onMessage(1, -1, ignore);

        Map<String, RunningAppInfoParcelable> apps = scan();

        // The keep list leaves the app out; the ignore list keeps it, unchecked.
        assertFalse(apps.containsKey("com.example.big"));
        assertTrue(apps.get("com.example.small").isWhitelisted());

        service.onMessage(4, -1, keep);
        assertTrue(scan().containsKey("com.example.big"));
    }

    @Test
    public void oneBoostKillsTheRunningApps() {
        service.onMessage(BoostClient.BOOST_PROCESS, -1, new Bundle());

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

        service.onMessage(BoostClient.BOOST_PROCESS, -1, new Bundle());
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
