/*
 * Concrete daemon host. On start it creates the background modules and starts those that the
 * QuickSettings preferences turn on, starts a tick alarm, and may raise a foreground notification.
 * Start intents can deliver a message id to a named module and can switch the foreground
 * notification on or off.
 */
package com.welnetra.master.daemon;

import android.app.Notification;
import android.content.Intent;
import android.content.res.Resources;

import com.welnetra.base.AppContext;
import com.welnetra.base.util.Prefs;
import com.welnetra.base.util.SdkVersion;
import com.welnetra.master.backend.PeriodicBackend;
import com.welnetra.master.floatwidget.FloatWidgetService;
import com.welnetra.master.fileclean.scan.DepthScanDaemon;
import com.welnetra.master.memboost.lockclean.CacheCleaner;
import com.welnetra.master.memboost.shake.ShakeCleaner;
import com.welnetra.master.notifier.NotifyDaemon;
import com.welnetra.master.notifytoggle.ToggleService;
import com.welnetra.master.utils.component.AlarmReceiver;

import mobi.dlclean.boost.R;

public class DaemonServiceImpl extends DaemonHost<DaemonService> {
    /**
     * Same object as the inherited service, kept with its concrete type for the notification
     * calls.
     */
    private DaemonService service2;

    public DaemonServiceImpl(DaemonService pService) {
        super(GulperProcess.class, pService);
        this.service2 = pService;
    }

    @Override
    public void onStart() {
        // Must come first, because it opens the channel that onBind returns and that modules use
        // through dispatch.
        super.onStart();
        startModules();
        AlarmReceiver.startTickAlarm();
        if (Prefs.getBooleanIn("QuickSettings", "setting_keep_float_widget", false)) {
            showForegroundNotification();
        }
    }

    /**
     * Uses the ic_notification_icon_lollipop drawable on SDK 20 and later and the default icon
     * below that, then keeps the service in the foreground with this notification.
     */
    private void showForegroundNotification() {
        Notification.Builder builder = new Notification.Builder(this.service2);
        int smallIcon = R.drawable.icon;
        if (SdkVersion.isSdkAtLeast(20)) {
            smallIcon = R.drawable.ic_notification_icon_lollipop;
        }
        builder.setSmallIcon(smallIcon);
        Resources resources = AppContext.getAppContext().getResources();
        builder.setContentTitle(resources.getString(R.string.keep_float_widget_title));
        builder.setContentText(resources.getString(R.string.keep_float_widget_script));
        this.service2.startForeground(50000, builder.build());
    }

    @Override
    protected int onStartCommand(Intent intent, int flags, int startId) {
        // Runs only when both the module name and the message id extras are present. The module
        // receives pVal 0 and no bundle, and is created first if needed.
        if (!(intent == null || !intent.hasExtra("IntentExtraDName") || !intent.hasExtra("IntentExtraMID"))) {
            getHandler(intent.getStringExtra("IntentExtraDName")).onMessage(intent.getIntExtra("IntentExtraMID", -1), 0, null);
        }
        // A value of true shows the foreground notification, and false leaves the foreground and
        // removes the notification.
        if (intent != null && intent.hasExtra("IntentExtraKey")) {
            if (intent.getBooleanExtra("IntentExtraKey", false)) {
                showForegroundNotification();
            } else {
                this.service2.stopForeground(true);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Creates the modules through getHandler, which also caches them and gives them this host. The
     * preferences only decide which modules are started, so every module here exists whatever the
     * settings are.
     */
    private void startModules() {
        ((PeriodicBackend) getHandler(PeriodicBackend.class.getName())).start();
        CacheCleaner cacheCleaner = (CacheCleaner) getHandler(CacheCleaner.class.getName());
        if (Prefs.getBooleanIn("QuickSettings", "setting_clean_after_lock", false)) {
            cacheCleaner.onScreenOn();
        } else {
            cacheCleaner.startBatteryMonitor();
        }
        ShakeCleaner shakeCleaner = (ShakeCleaner) getHandler(ShakeCleaner.class.getName());
        if (Prefs.getBooleanIn("QuickSettings", "setting_shake_to_clean", false)) {
            shakeCleaner.startListening();
        }
        FloatWidgetService floatWidgetService = (FloatWidgetService) getHandler(FloatWidgetService.class.getName());
        if (shakeCleaner != null) {
            // The float widget listens to shake results even when shake-to-clean is off.
            shakeCleaner.getResultHolder().addItem(floatWidgetService.getListener());
        }
        ToggleService toggleService = (ToggleService) getHandler(ToggleService.class.getName());
        if (Prefs.getBooleanIn("QuickSettings", "setting_notification_toggle", false)) {
            toggleService.show();
        }
        // Fetched only so these two modules are built and bound to this host now rather than on
        // their first message.
        getHandler(DepthScanDaemon.class.getName());
        getHandler(NotifyDaemon.class.getName());
    }
}
