package com.welnetra.master.notifier;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.welnetra.base.AppContext;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.util.Prefs;
import com.welnetra.master.base.report.ProcessInfo;
import com.welnetra.master.daemon.DaemonService;
import com.welnetra.master.mainpage.UsageStats;
import com.welnetra.master.notification.NotificationFactory;

/**
 * Decides on the low RAM and low storage alerts when the tick alarm fires, and hands the junk
 * alert to NotifyDaemon, whose cache scan outlives this broadcast. Each alert is on unless its
 * QuickSettings key turns it off.
 */
public class NotifyChecker {
    static final float LOW_RAM_USED = 0.85f;
    static final float LOW_STORAGE_USED = 0.9f;

    private NotifyChecker() {
    }

    public void checkAndNotify() {
        Context context = AppContext.getAppContext();
        SharedPreferences prefs = Prefs.prefs("QuickSettings");
        if (prefs.getBoolean("setting_low_ram_notify", true)) {
            long total = ProcessInfo.getTotalMemory();
            if (total > 0) {
                float used = (float) (total - ProcessInfo.getAvailableMemory()) / total;
                if (used >= LOW_RAM_USED) {
                    NotificationFactory.showLowMemoryNotification(context, used);
                }
            }
        }
        if (prefs.getBoolean("setting_low_space_notify", true)) {
            UsageStats stats = InstanceCache.getInstance(UsageStats.class);
            stats.refresh();
            // UsageStats keeps the storage total as its junk size and the free bytes as its count.
            long total = stats.getJunkSize();
            if (total > 0) {
                float used = (float) (total - stats.getJunkCount()) / total;
                if (used >= LOW_STORAGE_USED) {
                    NotificationFactory.showLowStorageNotification(context, used);
                }
            }
        }
        if (prefs.getBoolean("setting_junk_notify", true)) {
            Intent intent = new Intent(context, DaemonService.class);
            intent.putExtra("IntentExtraDName", NotifyDaemon.class.getName());
            intent.putExtra("IntentExtraMID", NotifyDaemon.MSG_CHECK_JUNK);
            DaemonService.launchService(context, intent);
        }
    }
}
