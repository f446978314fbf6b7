/*
 * Handles clicks on the low-memory notification. A body click records the click and entry events
 * and opens MainActivity with argument 3. The button records the click and opens
 * OneTapBoostActivity. Any other view id only starts the daemon, which every click does at the
 * end.
 */
package com.welnetra.master.notification;

import android.content.Context;
import android.content.Intent;

import com.welnetra.base.Asserts;
import com.welnetra.master.daemon.DaemonService;
import com.welnetra.master.main.MainActivity;
import com.welnetra.master.memboost.onetapboost.OneTapBoostActivity;
import com.welnetra.master.stat.Statistics;

import mobi.dlclean.boost.R;

public class LowMemoryClickHandler implements NotificationClickListener {
    @Override
    public void onEvent(int viewId, Context context){
        Asserts.checkArgument(context != null);
        if (viewId == AppNotification.defaultViewId) {
            // 点击了通知栏
            // 跳转到MainActivity
            Statistics.trackEvent("Alert.LowMemoryClick");
            Statistics.trackEvent("MemoryBoost.Entry", "Entry", "NotificationEntry");
            MainActivity.start(context, 3);
        } else if (viewId == R.id.notification_btn) {
            // 点击了按钮
            // 点击火箭
            Statistics.trackEvent("Alert.LowMemoryClick");
            Intent goTo = new Intent(context, OneTapBoostActivity.class);
            // The context NotificationRegistry passes in is a service rather than an activity, so
            // starting an activity from it needs FLAG_ACTIVITY_NEW_TASK.
            goTo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goTo);
        }

        DaemonService.startDaemon(context);
    }
}
