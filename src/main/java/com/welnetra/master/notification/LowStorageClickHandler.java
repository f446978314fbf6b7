/*
 * Handles clicks on the low-storage notification. Only a body click records two events and opens
 * MainActivity with argument 7. Every click then starts the daemon.
 */
package com.welnetra.master.notification;

import android.content.Context;

import com.welnetra.master.daemon.DaemonService;
import com.welnetra.master.main.MainActivity;
import com.welnetra.master.stat.Statistics;

public class LowStorageClickHandler implements NotificationClickListener {
    @Override
    public void onEvent(int viewId, Context context) {
        if (viewId == AppNotification.defaultViewId) {
            // 点击了通知栏
            Statistics.trackEvent("Alert.LowSpaceClick");
            Statistics.trackEvent("AdvancedClean.Entry", "Entry", "NotificationEntry");
            MainActivity.start(context, 7);
        }

        DaemonService.startDaemon(context);
    }
}
