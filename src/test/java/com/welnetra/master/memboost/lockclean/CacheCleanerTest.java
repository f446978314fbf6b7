package com.welnetra.master.memboost.lockclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.FrameLayout;

import com.welnetra.base.util.Prefs;
import com.welnetra.master.daemon.DaemonProcess;
import com.welnetra.master.memboost.RunningApps;
import com.welnetra.master.notification.NotificationIntentMainService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import mobi.dlclean.boost.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.ShadowMemory.class)
public class CacheCleanerTest {
    private Application app;
    private AlarmManager alarms;
    private NotificationManager notifications;
    private DaemonProcess daemon;

    @Before
    public void setUp() throws Exception {
        RunningApps.reset();
        RunningApps.run("com.example.big", 3000, false);
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        daemon.stop();
    }

    /** The battery's sticky broadcast at this level, then the monitor's 300 s period. */
    private Notification alertAfterBatteryAt(int level) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
        app.sendStickyBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        return shadowOf(notifications).getNotification(101);
    }

    @Test
    public void withLockCleanOffTheBatteryFallingBelow15PercentAlertsOnceAndItsButtonTurnsItOn() {
        daemon = DaemonProcess.start();
        assertNull(alertAfterBatteryAt(40));
        Notification alert = alertAfterBatteryAt(10);
        assertNotNull(alert);
        notifications.cancel(101);
        assertNull(alertAfterBatteryAt(9));

        alert.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.notification_btn).performClick();
        Intent click = shadowOf(app).getNextStartedService();
        assertEquals(NotificationIntentMainService.class.getName(), click.getComponent().getClassName());
        Robolectric.buildService(NotificationIntentMainService.class, click).create().startCommand(0, 1);
        assertTrue(Prefs.getBooleanIn("QuickSettings", "setting_clean_after_lock", false));
    }

    @Test
    public void withLockCleanOnNoBatteryMonitorRuns() {
        Prefs.putBooleanIn("QuickSettings", "setting_clean_after_lock", true);
        daemon = DaemonProcess.start();
        assertNull(alertAfterBatteryAt(40));
        assertNull(alertAfterBatteryAt(10));
    }

    /** The alarm the lock clean scheduled, or null. */
    public static ShadowAlarmManager.ScheduledAlarm cleanAlarm() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if ("clean".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void theScreenTurningOffSchedulesABoostThatTheAlarmRuns() {
        daemon = DaemonProcess.start();
        // the setting "clean after lock" is turned on (CacheCleanerDaemon.setScreenOn)
        daemon.send(CacheCleaner.class, 1);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        RunningApps.await("the alarm", () -> cleanAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = cleanAlarm();
        assertEquals(1800000L, alarm.interval);

        // the alarm's broadcast reaches AlarmReceiver, which starts the running daemon with message 4
        shadowOf(alarms).fireAlarm(alarm);
        RunningApps.await("the daemon's start", () -> shadowOf(app).peekNextStartedService() != null);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(CacheCleaner.class.getName(), start.getStringExtra("IntentExtraDName"));
        daemon.startCommand(start);
        RunningApps.await("the boost", () -> RunningApps.killed.contains("com.example.big"));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        RunningApps.await("the alarm's end", () -> cleanAlarm() == null);
    }
}
