/*
 * Keeps a rebuild-needed flag as the integer "REBUILD_STATE" in the shared FileScannerData store,
 * where 1 means a rebuild is needed.
 */
package com.welnetra.master.fileclean.model;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.fileclean.jni.model.FileScannerData;

public class RebuildState {

    private final FileScannerData stateStore;

    protected RebuildState() {
        stateStore = InstanceCache.getInstance(FileScannerData.class);
    }

    public boolean needsRebuild() {
        // An unset key reads as 0, so the flag starts out false.
        return stateStore.getInt("REBUILD_STATE") == 1;
    }

    public void markNeedsRebuild() {
        stateStore.updateInt("REBUILD_STATE", 1);
    }
}
