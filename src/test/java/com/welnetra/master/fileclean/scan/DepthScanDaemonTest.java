package com.welnetra.master.fileclean.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.welnetra.master.daemon.DaemonChannel;
import com.welnetra.master.daemon.DaemonModule;
import com.welnetra.master.fileclean.JunkFixture;
import com.welnetra.master.memboost.RunningApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DepthScanDaemonTest {
    private final List<Bundle> results = new ArrayList<>();
    private final List<Integer> ids = new ArrayList<>();
    private boolean done;

    private final DaemonChannel client = new DaemonChannel() {
        @Override
        public void dispatch(int what, int id, Bundle data) {
            ids.add(id);
            if (what == 2) {
                results.add(data);
            } else if (what == 3) {
                done = true;
            }
        }

        @Override
        public void dispatchTo(Class<? extends DaemonModule> cls, int what, int id, Bundle data) {
        }
    };

    @Before
    public void setUp() {
        JunkFixture.prepare();
    }

    @Test
    public void answersAnAdvancedScanWithItsResults() throws Exception {
        File temp = JunkFixture.write("Download/part.tmp", 300);
        File apk = JunkFixture.write("Download/game.apk", 200);
        File sent = JunkFixture.write("WhatsApp/Media/WhatsApp Images/Sent/IMG-1.jpg", 100);
        DepthScanDaemon daemon = new DepthScanDaemon();
        daemon.setHost(client);

        daemon.onMessage(0, 9, null);
        RunningApps.await("the scan's end", () -> done);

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
        for (int id : ids) {
            assertEquals(9, id);
        }
    }

    @Test
    public void aClientTakesOverTheDaemonsOwnScan() throws Exception {
        File temp = JunkFixture.write("cache/old.tmp", 10);
        DepthScanDaemon daemon = new DepthScanDaemon();
        daemon.setHost(client);

        // Id 0 is the daemon's own scan; a client asking for the same scan gets it and its results.
        daemon.onMessage(0, 0, null);
        daemon.onMessage(0, 4, null);
        RunningApps.await("the scan's end", () -> done);

        assertEquals(Arrays.asList(temp.getPath()), list(byRule().get(9001L)));
        assertTrue(ids.size() > 1);
        for (int id : ids) {
            assertEquals(4, id);
        }
    }

    private Map<Long, Bundle> byRule() {
        Map<Long, Bundle> byRule = new HashMap<>();
        for (Bundle bundle : results) {
            byRule.put(bundle.getLong("KEY_RULE_ID"), bundle);
        }
        return byRule;
    }

    private static List<String> list(Bundle bundle) {
        return Arrays.asList(bundle.getStringArray("KEY_RULE_PATH_LIST"));
    }
}
