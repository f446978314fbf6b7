package com.welnetra.master.notifier;

import android.os.Bundle;

import com.welnetra.base.AppContext;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.base.util.Prefs;
import com.welnetra.master.daemon.DaemonModule;
import com.welnetra.master.fileclean.model.cache.CacheEntry;
import com.welnetra.master.fileclean.model.cache.SystemCacheModel;
import com.welnetra.master.notification.NotificationFactory;

/**
 * Junk alert in the daemon process: message 1 scans the app caches again on each tick (a finished scan
 * is started anew), and when the scan ends (model event 2) their total raises the alert from 100 MB on.
 */
public class NotifyDaemon extends DaemonModule {
    public static final int MSG_CHECK_JUNK = 1;
    static final long JUNK_BYTES = 100L * 1024 * 1024;

    private boolean listening;
    private final ObjectListener cacheListener = new ObjectListener() {
        @Override
        public void onEvent(Object sender, int event, PooledIntMap data) {
            switch (event) {
                case 2:
                    long junk = 0;
                    for (CacheEntry entry : InstanceCache.getInstance(SystemCacheModel.class).getCacheEntries()) {
                        junk += entry.size;
                    }
                    if (junk >= JUNK_BYTES && Prefs.getBooleanIn("QuickSettings", "setting_junk_notify", true)) {
                        NotificationFactory.showJunkNotification(AppContext.getAppContext(), (int) Math.min(junk, Integer.MAX_VALUE));
                    }
                    break;
            }
        }
    };

    @Override
    protected void onMessage(int what, int pVal, Bundle data) {
        switch (what) {
            case MSG_CHECK_JUNK:
                SystemCacheModel cacheModel = InstanceCache.getInstance(SystemCacheModel.class);
                if (!listening) {
                    cacheModel.getObservers().addListener(cacheListener);
                    listening = true;
                }
                cacheModel.requestClean(true);
                break;
        }
    }
}
