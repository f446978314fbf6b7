package com.welnetra.master.notifier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.daemon.DaemonProcess;
import com.welnetra.master.daemon.DaemonService;
import com.welnetra.master.fileclean.model.cache.CacheEntry;
import com.welnetra.master.fileclean.model.cache.SystemCacheModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The junk alert's daemon side, in the daemon's process (NotifyCheckerTest holds the main side). */
@RunWith(RobolectricTestRunner.class)
public class NotifyDaemonTest {
    private DaemonProcess daemon;

    @After
    public void tearDown() {
        daemon.stop();
    }

    @Test
    public void theDaemonRaisesTheJunkAlertFromTheCacheScan() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        daemon = DaemonProcess.start();
        // NotifyChecker's start of the daemon on the tick alarm
        Intent check = new Intent(app, DaemonService.class);
        check.putExtra("IntentExtraDName", NotifyDaemon.class.getName());
        check.putExtra("IntentExtraMID", NotifyDaemon.MSG_CHECK_JUNK);
        daemon.startCommand(check);
        SystemCacheModel caches = InstanceCache.getInstance(SystemCacheModel.class);

        CacheEntry small = new CacheEntry(caches);
        small.size = 60L * 1024 * 1024;
        caches.getCacheEntries().add(small);
        caches.dispatchEvent(2, null);
        assertNull(shadowOf(notifications).getNotification(103));

        caches.getCacheEntries().add(small);
        caches.dispatchEvent(2, null);
        assertNotNull(shadowOf(notifications).getNotification(103));
    }
}
