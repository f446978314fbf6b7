/*
 * Manages a daemon-hosted notification with six toggles: home, boost, Wi-Fi, mobile data,
 * flashlight and camera. Taps reach onToggleClick through the static instance set by the
 * constructor. Message 1 builds and shows a fresh notification, and message 2 cancels it. Wi-Fi
 * and data states are pushed to the shown notification through the static sharedNotification.
 * Flashlight changes arrive through FlashManager's callback and are held back after a cancel.
 */
package com.welnetra.master.notifytoggle;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.welnetra.base.AppContext;
import com.welnetra.base.Asserts;
import com.welnetra.base.d.model.Listener;
import com.welnetra.master.base.report.DeviceControl;
import com.welnetra.master.daemon.DaemonModule;
import com.welnetra.master.main.MainActivity;
import com.welnetra.master.memboost.onetapboost.OneTapBoostService;
import com.welnetra.master.notification.AppNotification;
import com.welnetra.master.stat.Statistics;
import com.welnetra.master.torch.FlashManager;

import mobi.dlclean.boost.R;

public class ToggleService extends DaemonModule {

    FlashManager flashlightHelper;
    private AppNotification notification;
    /**
     * Set by show and cleared on cancel, so the static toggle setters only update a notification
     * that is currently shown.
     */
    private static AppNotification sharedNotification;
    /**
     * Most recently constructed service; dispatchToggle drops taps while this is null.
     */
    private static ToggleService instance;
    /**
     * True after message 2 cancels the notification. It stops flashlight callbacks from reposting
     * the notification until show runs again.
     */
    private boolean toggleCancelled;

    /**
     * Builds a new notification on each call and registers the six container ids as tap targets.
     * It then sets each icon's starting state: Wi-Fi and data reflect the current device state,
     * and the other four start disabled. The flashlight callback is registered again on each
     * build.
     */
    private void createNotification() {
        notification = new AppNotification(AppContext.getAppContext(),
                104);

        notification.setContentDetail("MyClean");
        notification.setContentTitle("MyClean");
        notification.setContentLayout(R.layout.notification_toggle_layout);
        notification.setCancelMode(2);
        notification.setPriority(Notification.PRIORITY_MAX);
        notification.setUseDaemonService(true);
        notification.setClickListener(new ToggleEventListener(), R.id.toggle_home_container,
                R.id.toggle_boost_container, R.id.toggle_wifi_container,
                R.id.toggle_data_container, R.id.toggle_flashlight_container,
                R.id.toggle_camera_container);

        notification.build();
        final RemoteViews views = notification.getRemoteViews();
        views.setBoolean(R.id.toggle_home, "setEnabled", false);
        views.setBoolean(R.id.toggle_boost, "setEnabled", false);
        views.setBoolean(R.id.toggle_wifi, "setEnabled", DeviceControl.isWifiEnabled());
        views.setBoolean(R.id.toggle_data, "setEnabled", DeviceControl.isMobileDataEnabled());
        views.setBoolean(R.id.toggle_flashlight, "setEnabled", false);
        views.setBoolean(R.id.toggle_camera, "setEnabled", false);

        flashlightHelper.setCallback(listener);
    }

    public final Listener<Void, Boolean> listener = new Listener<Void, Boolean>() {
        @Override
        public void onEvent(Void item, int event, Boolean data) {
            setFlashlightToggle(data);
        }
    };

    /**
     * Called by FlashManager through listener. It creates the notification if none exists yet,
     * then updates and reposts the flashlight icon unless the notification was cancelled.
     */
    final void setFlashlightToggle(boolean on) {
        ensureNotification();
        if (!toggleCancelled && notification.getRemoteViews() != null) {
            notification.getRemoteViews().setBoolean(R.id.toggle_flashlight, "setEnabled", on);
            notification.post();
        }
    }

    private void ensureNotification() {
        if (notification == null) {
            createNotification();
        }
    }

    public ToggleService() {
        flashlightHelper = new FlashManager();
        instance = this;
    }

    /**
     * Each tap records a page view, then acts on the tapped container id. Ids other than the six
     * do nothing further.
     */
    public void onToggleClick(int id, Context context) {
        Statistics.trackPageViews();
        switch (id) {
            case R.id.toggle_home_container: {
                AppNotification.sendCloseSystemDialogs(context);

                Intent home = new Intent(context, MainActivity.class);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(home);

                Statistics.trackEvent("Notification.swtich", "Click", "Home");
            }
            break;
            case R.id.toggle_boost_container: {
                AppNotification.sendCloseSystemDialogs(context);

                sendTo(OneTapBoostService.class, 1);

                Statistics.trackEvent("Notification.swtich", "Click", "Boost");
            }
            break;
            case R.id.toggle_wifi_container: {
                // Reads the current Wi-Fi state and writes its inverse. The icon then shows that
                // intended state without reading the device again.
                boolean enabled = DeviceControl.isWifiEnabled();
                DeviceControl.setWifiEnabled(!enabled);

                setWifiToggle(!enabled);

                Statistics.trackEvent("Notification.swtich", "Click", "WIFI");
            }
            break;
            case R.id.toggle_data_container: {
                boolean enabled = DeviceControl.isMobileDataEnabled();
                // If the switch is refused, the system settings screen opens instead and the icon
                // keeps the old state. For example, enabled true with a refused switch stays true,
                // and with an accepted switch becomes false.
                boolean switched = DeviceControl.setMobileDataEnabled(!enabled);
                if (switched == false) {
                    AppNotification.sendCloseSystemDialogs(AppContext.getAppContext());

                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Settings.ACTION_SETTINGS);
                    AppContext.getAppContext().startActivity(intent);
                }

                setDataToggle(switched ? !enabled : enabled);

                Statistics.trackEvent("Notification.swtich", "Click", "Data");
            }
            break;
            case R.id.toggle_flashlight_container: {
                flashlightHelper.toggle();

                Statistics.trackEvent("Notification.swtich", "Click", "Flashlight");
            }
            break;
            case R.id.toggle_camera_container: {
                // Turns the flashlight off, if it is on, before the camera opens.
                flashlightHelper.stopIfOn();

                DeviceControl.openCamera();
                AppNotification.sendCloseSystemDialogs(context);

                Statistics.trackEvent("Notification.swtich", "Click", "Camera");
            }
            break;
        }
    }

    /**
     * Always replaces the notification with a newly built one and clears the cancelled flag before
     * showing it.
     */
    public void show() {
        createNotification();
        toggleCancelled = false;
        notification.show();

        sharedNotification = notification;
    }

    @Override
    protected void onMessage(int what, int arg1, Bundle args) {
        switch (what) {
            case 1:
                show();
                break;
            case 2:
                // If show has never run there is nothing to cancel, and the cancelled flag stays
                // as it was.
                if (notification != null) {
                    notification.cancel2();
                    toggleCancelled = true;
                    sharedNotification = null;
                }
                break;
            default:
                // Only codes 1 and 2 are valid; any other code fails this state check.
                Asserts.checkState(false);
                break;
        }
    }

    /**
     * Reads the mobile data state again and pushes it to the shown notification, if there is one.
     */
    public static void refreshDataToggle() {
        setDataToggle(DeviceControl.isMobileDataEnabled());
    }

    public static void setWifiToggle(boolean on) {
        if (sharedNotification != null && sharedNotification.getRemoteViews() != null) {
            sharedNotification.getRemoteViews().setBoolean(R.id.toggle_wifi, "setEnabled", on);
            sharedNotification.post();
        }
    }

    public static void setDataToggle(boolean on) {
        if (sharedNotification != null && sharedNotification.getRemoteViews() != null) {
            sharedNotification.getRemoteViews().setBoolean(R.id.toggle_data, "setEnabled", on);
            sharedNotification.post();
        }
    }

    /**
     * Static entry point used by ToggleEventListener; taps are ignored when no service instance
     * exists.
     */
    public static void dispatchToggle(Context context, int id) {
        if (instance != null) {
            instance.onToggleClick(id, context);
        }
    }
}
