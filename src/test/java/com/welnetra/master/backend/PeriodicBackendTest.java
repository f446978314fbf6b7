package com.welnetra.master.backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.util.FileUtils;
import com.welnetra.base.util.Prefs;
import com.welnetra.master.daemon.DaemonProcess;
import com.welnetra.master.daemon.DaemonService;
import com.welnetra.master.publish.gp.GooglePlayReceiver;
import com.welnetra.master.store.SessionPrefs;
import com.welnetra.master.userinfo.AppChangeHandler;
import com.welnetra.master.utils.component.ConnectivityChangeReceiver;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/**
 * The daemon process (its own JVM): DaemonService started as Android starts it runs the backend
 * jobs of PeriodicBackend (DaemonServiceImpl.startModules), and the connectivity receiver starts
 * them again.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodicBackendTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final ReplacementServer server = new ReplacementServer();
    private DaemonProcess daemon;

    @After
    public void tearDown() {
        if (daemon != null) {
            daemon.stop();
        }
    }

    private JsonObject device(String token) throws Exception {
        return server.state().getAsJsonObject("devices").getAsJsonObject(token);
    }

    @Test
    public void daemonStartLooksUpRegistersWithTheReferrerAndUploadsTheStartEvent() throws Exception {
        // the guide's consent allows the behaviour log
        Prefs.putBooleanIn("QuickSettings", "setting_anonymous_statistics", true);
        new GooglePlayReceiver().onReceive(app,
            new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test"));

        daemon = DaemonProcess.start();
        AppChangeHandler handler = InstanceCache.getInstance(AppChangeHandler.class);
        ReplacementServer.await(() -> !handler.getUserToken().isEmpty());
        String token = handler.getUserToken();
        assertEquals(server.url, InstanceCache.getInstance(SessionPrefs.class).getText());
        assertEquals("utm_source=test", device(token).get("channel").getAsString());

        // the registration logs the day's start event, which is uploaded a second later
        File logDir = new File(FileUtils.joinPaths(FileUtils.filesDir, "user_behavior_log"));
        ReplacementServer.await(() -> logDir.list() != null && logDir.list().length > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ReplacementServer.await(() -> logDir.list().length == 0);
        assertEquals(1, server.state().getAsJsonObject("events").getAsJsonArray(token)
            .get(0).getAsJsonObject().get("event_type").getAsInt());

        // the network comes up: 10 s later the daemon registers again under the same token
        long first = device(token).get("registered_at").getAsLong();
        new ConnectivityChangeReceiver().onReceive(app, new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
            .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent start;
        while (!(start = shadowOf(app).getNextStartedService()).hasExtra("IntentExtraDName")) {
            assertEquals(DaemonService.class.getName(), start.getComponent().getClassName());
        }
        daemon.startCommand(start);
        ReplacementServer.await(() -> device(token).get("registered_at").getAsLong() != first);
        assertEquals(token, handler.getUserToken());
        assertEquals(1, server.state().getAsJsonObject("devices").size());
    }
}
