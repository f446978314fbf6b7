/*
 * Handles clicks on the junk-cleaning notification. A click on the body or its button records two
 * statistics events and opens MainActivity with argument 5. Every click, whatever the view, calls
 * DaemonService.startDaemon.
 */
package com.welnetra.master.notification;

import android.content.Context;

import com.welnetra.base.Asserts;
import com.welnetra.master.daemon.DaemonService;
import com.welnetra.master.main.MainActivity;
import com.welnetra.master.stat.Statistics;

import mobi.dlclean.boost.R;

public class JunkCleanClickHandler implements NotificationClickListener {
    @Override
    public void onEvent(int viewId, Context context) {
        Asserts.checkArgument(context != null);
        if (viewId == AppNotification.defaultViewId || viewId == R.id.notification_btn) {
            // 点击了通知
            Statistics.trackEvent("Alert.CleanJunClick");
            Statistics.trackEvent("StandardClean.Entry", "Entry", "NotificationEntry");
            MainActivity.start(context, 5);
        }

        DaemonService.startDaemon(context);
    }
}
