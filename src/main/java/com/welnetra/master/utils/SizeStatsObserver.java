package com.welnetra.master.utils;

import android.content.pm.PackageStats;

import com.welnetra.base.event.Callback;

/**
 * Observer to use for getting the size of a package. The stats are passed
 * to the callback.
 */
final class SizeStatsObserver extends android.content.pm.IPackageStatsObserver.Stub {

    final Callback callback;

    SizeStatsObserver(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
        // Forwards the stats, which may be null, whatever succeeded says. The callback must not be
        // null.
        callback.accept(pStats);
    }
}
