/*
 * Wraps the asynchronous package stats callback so it can be used synchronously. The system calls
 * onGetStatsCompleted, which adds the cache, code and data sizes and releases a one-shot latch
 * that awaitCompletion waits on. reset must run before each new request so the size restarts at 0
 * and the latch can block again.
 */
package com.welnetra.master.utils;

import android.content.pm.PackageStats;

import java.util.concurrent.CountDownLatch;

public class PackageSizeObserver extends android.content.pm.IPackageStatsObserver.Stub {

    private long size;
    CountDownLatch latch = new CountDownLatch(1);

    public long getSize() {
        return size;
    }

    @Override
    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
        if (pStats != null) {
            // Cache 10, code 20 and data 30 give 60; null stats leave the size unchanged but still
            // release the latch.
            this.size += pStats.cacheSize;
            this.size += pStats.codeSize + pStats.dataSize;
        }
        latch.countDown();
    }

    public void awaitCompletion() {
        try {
            // An interruption is swallowed, so the caller may then read a size that is not yet
            // final.
            latch.await();
        } catch (Exception e) {
        }
    }

    public void reset() {
        this.size = 0;
        this.latch = new CountDownLatch(1);
    }
}
