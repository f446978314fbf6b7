package com.welnetra.master.memboost.lockclean;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.welnetra.master.daemon.DaemonProcess;
import com.welnetra.master.memboost.RunningApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.ShadowMemory.class)
public class CacheCleanerTest {
    private Application app;
    private AlarmManager alarms;
    private DaemonProcess daemon;

    @Before
    public void setUp() throws Exception {
        RunningApps.reset();
        RunningApps.run("com.example.big", 3000, false);
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        daemon = DaemonProcess.start();
    }

    @After
    public void tearDown() {
        daemon.stop();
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
