package com.welnetra.master.backend;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.welnetra.base.AppContext;
import com.welnetra.base.MainThread;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.publish.gp.GooglePlayReceiver;
import com.welnetra.master.stat.startdate.StartDate;
import com.welnetra.master.userinfo.AppChangeHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PeriodicBackendTest {
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        AppContext.setAppContext(RuntimeEnvironment.getApplication());
        MainThread.init();
        server = new ReplacementServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registrationSendsTheReferrerAndKeepsTheToken() throws Exception {
        new GooglePlayReceiver().onReceive(RuntimeEnvironment.getApplication(),
            new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test"));

        PeriodicBackend backend = new PeriodicBackend();
        backend.start();
        AppChangeHandler handler = InstanceCache.getInstance(AppChangeHandler.class);
        ReplacementServer.await(() -> !handler.getUserToken().isEmpty()
            && InstanceCache.getInstance(StartDate.class).loadDate() > 0);

        JsonObject device = server.state().getAsJsonObject("devices").getAsJsonObject(handler.getUserToken());
        assertEquals("utm_source=test", device.get("channel").getAsString());

        // the next run registers again under the token the device already has
        String token = handler.getUserToken();
        long first = device.get("registered_at").getAsLong();
        backend.start();
        ReplacementServer.await(() -> server.state().getAsJsonObject("devices").getAsJsonObject(token)
            .get("registered_at").getAsLong() != first);
        assertEquals(token, handler.getUserToken());
        assertEquals(1, server.state().getAsJsonObject("devices").size());
    }
}
