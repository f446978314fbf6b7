/*
 * Handles clicks on the lock-screen notification. A body click opens MainActivity with argument
 * 10. The button stores true for setting_clean_after_lock in QuickSettings. Any view id records
 * the click event and starts the daemon.
 */
package com.welnetra.master.notification;

import android.content.Context;

import com.welnetra.base.Asserts;
import com.welnetra.base.util.Prefs;
import com.welnetra.master.daemon.DaemonService;
import com.welnetra.master.main.MainActivity;
import com.welnetra.master.stat.Statistics;

import mobi.dlclean.boost.R;

public class LockScreenClickHandler implements NotificationClickListener {
    @Override
    public void onEvent(int viewId, Context context) {
        Asserts.checkArgument(context != null);
        if (viewId == AppNotification.defaultViewId) {
            // 点击了通知栏
            MainActivity.start(context, 10);
        } else if (viewId == R.id.notification_btn) {
            // 点击了按钮
            Prefs.putBooleanIn("QuickSettings", "setting_clean_after_lock", true);
        }
        Statistics.trackEvent("Alert.LockScreenClick");
        DaemonService.startDaemon(context);
    }
}
