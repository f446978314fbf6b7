package com.welnetra.master.notifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.welnetra.base.MainThread;
import com.welnetra.base.util.Prefs;
import com.welnetra.master.base.report.ProcessInfo;
import com.welnetra.master.daemon.DaemonService;
import com.welnetra.master.utils.component.AlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class NotifyCheckerTest {
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MainThread.init();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void setFreeMemory(float freeShare) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = (long) (ProcessInfo.getTotalMemory() * freeShare);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    private void tick() {
        new AlarmReceiver().onReceive(app, new Intent("tick"));
    }

    @Test
    public void theTickAlarmRaisesTheLowMemoryAndLowStorageAlerts() {
        setFreeMemory(0.1f);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 50, 50);

        tick();

        assertNotNull(shadowOf(notifications).getNotification(101));
        assertNotNull(shadowOf(notifications).getNotification(102));
        // the junk alert is the daemon's
        Intent junk = shadowOf(app).getNextStartedService();
        assertEquals(DaemonService.class.getName(), junk.getComponent().getClassName());
        assertEquals(NotifyDaemon.class.getName(), junk.getStringExtra("IntentExtraDName"));
        assertEquals(NotifyDaemon.MSG_CHECK_JUNK, junk.getIntExtra("IntentExtraMID", -1));
    }

    @Test
    public void alertsStayQuietBelowTheirThresholdsOrWhenTurnedOff() {
        setFreeMemory(0.2f);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 150, 150);
        tick();
        assertNull(shadowOf(notifications).getNotification(101));
        assertNull(shadowOf(notifications).getNotification(102));
        shadowOf(app).clearStartedServices();

        setFreeMemory(0.1f);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 50, 50);
        Prefs.putBooleanIn("QuickSettings", "setting_low_ram_notify", false);
        Prefs.putBooleanIn("QuickSettings", "setting_low_space_notify", false);
        Prefs.putBooleanIn("QuickSettings", "setting_junk_notify", false);
        tick();
        assertNull(shadowOf(notifications).getNotification(101));
        assertNull(shadowOf(notifications).getNotification(102));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
