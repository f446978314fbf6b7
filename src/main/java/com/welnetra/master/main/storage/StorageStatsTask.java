/*
 * Runs a StorageStatsLoader and exposes the memory and storage totals it fills in, dispatching
 * event 1 when a scan starts and event 2 when the loader finishes.
 */
package com.welnetra.master.main.storage;

import com.welnetra.ui.host.ModelHost;

public class StorageStatsTask extends ModelHost {

    private StorageStatsLoader loader;

    long systemTotal, systemFree;
    long dataTotal, dataFree;

    public void startScan() {
        // Reset first, so a reader between start and finish gets 0 rather than the previous scan's
        // figures.
        systemTotal = systemFree = dataTotal = dataFree = 0;

        loader = new StorageStatsLoader(this);
        loader.execute();
        dispatch(1, null);
    }

    public long getSystemTotal() {
        return systemTotal;
    }

    public long getSystemFree() {
        return systemFree;
    }

    public long getDataTotal() {
        return dataTotal;
    }

    public long getDataFree() {
        return dataFree;
    }

    final void onTaskCancelled() {
        dispatch(2, null);
    }
}
