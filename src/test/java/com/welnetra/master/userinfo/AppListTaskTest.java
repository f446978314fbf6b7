package com.welnetra.master.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.welnetra.base.AppContext;
import com.welnetra.base.MainThread;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.backend.ReplacementServer;
import com.welnetra.master.job.RetryJob;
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
public class AppListTaskTest {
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

    private List<Integer> run(RetryJob job) throws Exception {
        List<Integer> events = new ArrayList<>();
        job.getSender().addListener((sender, event, args) -> events.add(event));
        job.start();
        ReplacementServer.await(() -> !events.isEmpty());
        return events;
    }

    @Test
    public void appListIsSentAgainOnlyAfterAChange() throws Exception {
        assertEquals(Integer.valueOf(1), run(new UserInfoTask()).get(0));
        AppChangeHandler handler = InstanceCache.getInstance(AppChangeHandler.class);
        String token = handler.getUserToken();

        assertEquals(Integer.valueOf(1), run(new AppListTask()).get(0));
        JsonArray apps = server.state().getAsJsonObject("applists").getAsJsonArray(token);
        assertTrue(apps.toString().contains("\"pkg_name\":\"mobi.dlclean.boost\""));
        assertFalse(handler.isChanged());

        // unchanged: nothing is sent
        server.writeData("state.json", "{}");
        assertEquals(Integer.valueOf(1), run(new AppListTask()).get(0));
        assertFalse(server.state().has("applists"));

        handler.markChanged(true);
        assertEquals(Integer.valueOf(1), run(new AppListTask()).get(0));
        assertTrue(server.state().getAsJsonObject("applists").has(token));
    }
}
