package com.welnetra.master.memboost;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.util.Prefs;
import com.welnetra.master.daemon.DaemonLoopback;
import com.welnetra.master.daemon.DaemonService;
import com.welnetra.master.main.AppHost;
import com.welnetra.master.main.MainActivity;
import com.welnetra.master.main.MainScene;
import com.welnetra.master.main.controller.SceneFactory;
import com.welnetra.master.memboost.lockclean.CacheCleanerTest;
import com.welnetra.master.memboost.onetapboost.OneTapBoostActivity;
import com.welnetra.master.ui.setting.SettingPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

import mobi.dlclean.boost.R;

/**
 * The main process's starts of the daemon's boosts: each reaches the daemon's module (answered in
 * this JVM by DaemonLoopback, bound as DaemonService) and the job begins there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.ShadowMemory.class)
public class BoostStartsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        RunningApps.reset();
        RunningApps.run("com.example.big", 3000, false);
        app = RuntimeEnvironment.getApplication();
        new DaemonLoopback(DaemonService.class);
    }

    @Test
    public void oneTapBoostActivityHasTheDaemonBoost() {
        // as the home widget, the float widget and the notifications launch it
        Activity activity = Robolectric.buildActivity(OneTapBoostActivity.class,
                new Intent(app, OneTapBoostActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        RunningApps.await("the daemon's boost", () -> RunningApps.killed.contains("com.example.big"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSettingsTogglesStartShakeAndLockCleanInTheDaemon() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Prefs.putBooleanIn("QuickSettings", "setting_anonymous_statistics", true);
        MainActivity activity = AppHost.openMainActivity();
        // the home page menu's "settings" (MainPageScreensTest opens it through the menu)
        InstanceCache.getInstance(SceneFactory.class).push(InstanceCache.getInstance(MainScene.class), 10);
        AppHost.settle();
        SettingPage settings = AppHost.find(activity.getWindow().getDecorView(), SettingPage.class);

        // shake to clean: the daemon's ShakeCleaner listens to the accelerometer, and stops
        assertTrue(AppHost.clickText(settings, R.string.settings_shake_cache_title));
        RunningApps.await("the shake listener", () -> shadowOf(sensors).getListeners().size() == 1);
        assertTrue(AppHost.clickText(settings, R.string.settings_shake_cache_title));
        RunningApps.await("the shake listener's end", () -> shadowOf(sensors).getListeners().isEmpty());

        // clean after lock: the daemon's CacheCleaner follows the screen, turning it off schedules the clean
        assertTrue(AppHost.clickText(settings, R.string.settings_lock_clean_enable_title));
        RunningApps.await("the lock clean's listener", () -> {
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            return CacheCleanerTest.cleanAlarm() != null;
        });
    }
}
