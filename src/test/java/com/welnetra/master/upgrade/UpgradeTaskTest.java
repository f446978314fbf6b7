package com.welnetra.master.upgrade;

import static org.junit.Assert.assertEquals;

import com.welnetra.base.AppContext;
import com.welnetra.base.MainThread;
import com.welnetra.base.app.App;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.master.backend.ReplacementServer;
import com.welnetra.master.store.SessionPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTaskTest {
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        AppContext.setAppContext(RuntimeEnvironment.getApplication());
        MainThread.init();
        server = new ReplacementServer();
        InstanceCache.getInstance(SessionPrefs.class).saveText(server.url);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs a check against a release of the given version code; gives event, result, url. */
    private List<Object> check(int releaseCode) throws Exception {
        server.writeData("releases.json", "{\"" + RuntimeEnvironment.getApplication().getPackageName()
            + "\": {\"version_code\": " + releaseCode + ", \"version\": \"9\", \"desc\": \"Faster scans\","
            + " \"url\": \"market://details?id=x\"}}");
        List<Object> result = new ArrayList<>();
        UpgradeTask task = new UpgradeTask();
        task.getSender().addListener((sender, event, args) -> {
            result.add(event);
            result.add(PooledIntMap.getOrDefaultOf(args, 0, -1));
            result.add(PooledIntMap.getOrDefaultOf(args, 1, null));
        });
        task.start();
        ReplacementServer.await(() -> !result.isEmpty());
        return result;
    }

    @Test
    public void newerVersionIsOfferedAndTheSameOneNot() throws Exception {
        List<Object> newer = check(App.getCurrentVersionCode() + 1);
        assertEquals(0, newer.get(0));
        assertEquals(0, newer.get(1));
        assertEquals("market://details?id=x", newer.get(2));

        List<Object> same = check(App.getCurrentVersionCode());
        assertEquals(0, same.get(0));
        assertEquals(10000, same.get(1));
    }
}
