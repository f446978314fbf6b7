/*
 * Read-only view of one storage area: byte counts for used, cache, free and available space, their
 * ratios, and the total.
 */
package com.welnetra.master.ui.storageinfo;

public interface StorageStats {
    long getUsedInternal();

    long getCacheInternal();

    long getFreeInternal();

    long getAvailableInternal();

    float getUsedInternalRatio();

    float getCacheInternalRatio();

    float getFreeInternalRatio();

    float getAvailableInternalRatio();

    long getTotal();
}
