package com.welnetra.master.notifytoggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;

import com.welnetra.base.MainThread;
import com.welnetra.base.util.Prefs;
import com.welnetra.master.daemon.DaemonService;
import com.welnetra.master.main.MainActivity;
import com.welnetra.master.notification.NotificationIntentDaemonService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import mobi.dlclean.boost.R;

@RunWith(RobolectricTestRunner.class)
public class ToggleServiceTest {
    private Application app;
    private NotificationManager notifications;
    private ServiceController<DaemonService> daemon;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MainThread.init();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        daemon = Robolectric.buildService(DaemonService.class).create();
    }

    @After
    public void tearDown() {
        daemon.destroy();
    }

    /** Starts the daemon with a message for one of its modules, as the app's receivers do. */
    private void sendToDaemon(String module, int message) {
        daemon.withIntent(new Intent(app, DaemonService.class)
                .putExtra("IntentExtraDName", module).putExtra("IntentExtraMID", message)).startCommand(0, 2);
    }

    private View toggleBar() {
        Notification bar = shadowOf(notifications).getNotification(104);
        return bar.contentView.apply(app, new FrameLayout(app));
    }

    private void click(int containerId) {
        toggleBar().findViewById(containerId).performClick();
        Intent click = shadowOf(app).getNextStartedService();
        assertEquals(NotificationIntentDaemonService.class.getName(), click.getComponent().getClassName());
        Robolectric.buildService(NotificationIntentDaemonService.class, click).create().startCommand(0, 1);
        // the click service first makes sure the daemon runs
        shadowOf(app).clearStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theToggleBarShowsAndItsButtonsAct() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        sendToDaemon(ToggleService.class.getName(), 1);
        assertFalse(toggleBar().findViewById(R.id.toggle_wifi).isEnabled());

        click(R.id.toggle_wifi_container);
        assertTrue(wifi.isWifiEnabled());
        assertTrue(toggleBar().findViewById(R.id.toggle_wifi).isEnabled());

        click(R.id.toggle_home_container);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        click(R.id.toggle_flashlight_container);
        assertTrue(toggleBar().findViewById(R.id.toggle_flashlight).isEnabled());

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Shoot";
        camera.activityInfo.applicationInfo = new ApplicationInfo();
        camera.activityInfo.applicationInfo.packageName = "com.example.camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        click(R.id.toggle_camera_container);
        assertFalse("the torch goes off before the camera opens", toggleBar().findViewById(R.id.toggle_flashlight).isEnabled());
        assertEquals("com.example.camera", shadowOf(app).getNextStartedActivity().getPackage());

        // the bar stays after its clicks; message 2 takes it down
        sendToDaemon(ToggleService.class.getName(), 2);
        assertNull(shadowOf(notifications).getNotification(104));
    }

    @Test
    public void theDaemonShowsTheBarAndKeepsForegroundFromItsSettings() {
        daemon.destroy();
        Prefs.putBooleanIn("QuickSettings", "setting_notification_toggle", true);
        Prefs.putBooleanIn("QuickSettings", "setting_keep_float_widget", true);
        daemon = Robolectric.buildService(DaemonService.class).create();

        assertEquals(R.layout.notification_toggle_layout,
                shadowOf(notifications).getNotification(104).contentView.getLayoutId());
        assertEquals(50000, shadowOf(daemon.get()).getLastForegroundNotificationId());

        daemon.withIntent(new Intent(app, DaemonService.class).putExtra("IntentExtraKey", false)).startCommand(0, 2);
        assertTrue(shadowOf(daemon.get()).isForegroundStopped());
    }
}
