package com.welnetra.master.memboost.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.welnetra.base.util.Prefs;
import com.welnetra.base.util.SizeFormatter;
import com.welnetra.master.daemon.DaemonProcess;
import com.welnetra.master.main.AppHost;
import com.welnetra.master.memboost.RunningApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.ShadowMemory.class)
public class ShakeCleanerTest {
    private SensorManager sensors;
    private Sensor accelerometer;
    private DaemonProcess daemon;

    @Before
    public void setUp() throws Exception {
        RunningApps.reset();
        RunningApps.run("com.example.big", 3000, false);
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
    }

    @After
    public void tearDown() {
        daemon.stop();
    }

    private void tilt(float x, float y, float z) throws InterruptedException {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{x, y, z}).build());
        // the listener takes one sample per 300 ms
        Thread.sleep(320);
    }

    @Test
    public void aShakeBoostsAndToastsTheFreedSize() throws Exception {
        daemon = DaemonProcess.start();
        ShakeCleaner cleaner = daemon.module(ShakeCleaner.class);
        // the setting's toggle (ShakeCleanerDaemon.setListening)
        daemon.send(ShakeCleaner.class, 11);
        assertTrue(shadowOf(sensors).hasListener(cleaner.sensorListener));

        tilt(1, 1, 9);
        tilt(30, 20, -10);

        RunningApps.await("the shake's boost", () -> ShadowToast.getLatestToast() != null);
        assertTrue(RunningApps.killed.contains("com.example.big"));
        String toast = String.join("", AppHost.texts(ShadowToast.getLatestToast().getView()));
        assertTrue(toast, toast.contains(SizeFormatter.formatSize(3000 * 1024L)));
        assertEquals(1, cleaner.state);

        daemon.send(ShakeCleaner.class, 12);
        assertEquals(0, cleaner.state);
    }

    @Test
    public void withTheSettingOnTheDaemonListensFromItsStart() {
        Prefs.putBooleanIn("QuickSettings", "setting_shake_to_clean", true);
        daemon = DaemonProcess.start();
        ShakeCleaner cleaner = daemon.module(ShakeCleaner.class);
        assertTrue(shadowOf(sensors).hasListener(cleaner.sensorListener));
        assertEquals(1, cleaner.state);
    }

    @Test
    public void smallMovesDoNothing() throws Exception {
        daemon = DaemonProcess.start();
        ShakeCleaner cleaner = daemon.module(ShakeCleaner.class);
        daemon.send(ShakeCleaner.class, 11);
        tilt(1, 1, 9);
        tilt(2, 3, 8);
        tilt(1, 2, 9);
        assertEquals(1, cleaner.state);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
