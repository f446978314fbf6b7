package com.welnetra.master.notifier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.util.SizeFormatter;
import com.welnetra.master.daemon.DaemonProcess;
import com.welnetra.master.daemon.DaemonService;
import com.welnetra.master.fileclean.JunkFixture;
import com.welnetra.master.fileclean.model.cache.SystemCacheModel;
import com.welnetra.master.main.AppHost;
import com.welnetra.master.memboost.RunningApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.dlclean.boost.R;

/** The junk alert's daemon side, in the daemon's process (NotifyCheckerTest holds the main side). */
@RunWith(RobolectricTestRunner.class)
public class NotifyDaemonTest {
    private static final long MB = 1024 * 1024;
    private final Application app = RuntimeEnvironment.getApplication();
    private DaemonProcess daemon;

    /** Each test is a new daemon process, with no cache scan of its own yet. */
    @Before
    public void setUp() throws Exception {
        AppHost.dropSingletons();
    }

    @After
    public void tearDown() {
        daemon.stop();
    }

    /** NotifyChecker's start of the daemon on the tick alarm, until the cache scan is done. */
    private Notification checkJunk() {
        if (daemon == null) daemon = DaemonProcess.start();
        Intent check = new Intent(app, DaemonService.class);
        check.putExtra("IntentExtraDName", NotifyDaemon.class.getName());
        check.putExtra("IntentExtraMID", NotifyDaemon.MSG_CHECK_JUNK);
        daemon.startCommand(check);
        boolean[] scanned = {false};
        InstanceCache.getInstance(SystemCacheModel.class).addResultListener((sender, event, data) -> scanned[0] |= event == 2);
        // The tick's scan is the delayed one: 100 ms between packages.
        RunningApps.await("the cache scan", () -> {
            AppHost.settle();
            return scanned[0];
        });
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(notifications).getNotification(103);
    }

    @Test
    public void theAppsCachesReaching100MbRaiseTheJunkAlert() {
        JunkFixture.install("com.example.video", "Video", 70 * MB);
        JunkFixture.install("com.example.maps", "Maps", 45 * MB);
        JunkFixture.install("com.example.clock", "Clock", 0);
        Notification alert = checkJunk();
        TextView title = alert.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.notification_title);
        assertTrue(title.getText().toString().contains(SizeFormatter.formatSize(115 * MB)));
    }

    @Test
    public void cachesBelow100MbRaiseNoAlert() {
        JunkFixture.install("com.example.video", "Video", 70 * MB);
        JunkFixture.install("com.example.clock", "Clock", 0);
        assertNull(checkJunk());
    }

    @Test
    public void aLaterTickInTheSameDaemonScansTheCachesAgain() {
        JunkFixture.install("com.example.video", "Video", 30 * MB);
        JunkFixture.install("com.example.maps", "Maps", 20 * MB);
        assertNull(checkJunk());
        JunkFixture.install("com.example.video", "Video", 90 * MB);
        JunkFixture.install("com.example.maps", "Maps", 40 * MB);
        assertNotNull(checkJunk());
    }
}
