/*
 * Makes sure a dispatcher server URL has been fetched recently. execute() fires 1 without any
 * network call when SessionPrefs holds a timestamp under four hours old; otherwise retry() starts
 * a new DispatcherFetcher. Once the retries run out, onFailed fires 2 with the error in key 2 and
 * the error code in key 3.
 */
package com.welnetra.master.dispatch;

import com.welnetra.base.Logger;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.ObjectEventSource;
import com.welnetra.master.job.RetryJob;
import com.welnetra.master.store.SessionPrefs;

public class DispatcherJob extends RetryJob {
    static final String TAG = DispatcherJob.class.getSimpleName();

    private DispatcherFetcher fetcher;

    @Override
    protected void execute() {
        if (this.fetcher != null) {
            Logger.warn(TAG, "Sender not null, may have requsting at this time.");
        }
        else {
            long lastPost = InstanceCache.getInstance(SessionPrefs.class).getTimestamp();
            // Four hours is 14,400,000 ms. A fetch saved 10,000,000 ms ago is skipped; a stored 0
            // means no fetch has been saved.
            if (lastPost > 0 && Math.abs(System.currentTimeMillis() - lastPost) < 4 * 60 * 60 * 1000) {
                Logger.info(TAG, "no need to fetch dispatcher, skip");
                // 1: fetched
                ObjectEventSource.fire(sender, 1);
            }
            else {
                retry();
            }
        }
    }

    @Override
    protected void retry() {
        // Each attempt uses a new fetcher, so a retry never hits the per-fetcher in-flight guard.
        this.fetcher = new DispatcherFetcher(this);
        this.fetcher.start();
    }

    @Override
    protected void onFailed(int error, int errorCode) {
        PooledIntMap params;
        params = PooledIntMap.obtain()
            .put(2, error)
            .put(3, errorCode);

        // 2: failed
        ObjectEventSource.fire(sender, null, 2, params);
        // The pooled map is returned right after firing, so listeners must not keep it.
        params.recycle();
    }
}
