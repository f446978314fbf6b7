/*
 * Receives the StorageInfo after its background statistics refresh completes.
 */
package com.welnetra.master.ui.storageinfo;

public interface StorageInfoListener {
    void onStorageInfoChanged(final StorageInfo p0);
}
