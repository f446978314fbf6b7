/*
 * Wraps one StorageInfo in three StorageStats views so callers can read internal, external and
 * combined figures through one interface. Every view method reads StorageSummary.this.info at call
 * time rather than copying values, so results reflect the latest refreshStats. externalStats
 * answers the Internal-named methods with external values. totalStats sums byte counts and
 * averages ratios.
 */
package com.welnetra.master.ui.storageinfo;

public class StorageSummary {
    /**
     * Assigned last in the constructor; the three views dereference it only when one of their
     * methods is called.
     */
    StorageInfo info;
    public StorageStats internalStats;
    public StorageStats externalStats;
    public StorageStats totalStats;

    public StorageSummary(final StorageInfo info) {
        // Internal view: each method forwards to the matching internal getter, and getTotal
        // returns the internal total.
        this.internalStats = new StorageStats() {
            @Override
            public long getUsedInternal() {
                return StorageSummary.this.info.getUsedInternal();
            }

            @Override
            public long getCacheInternal() {
                return StorageSummary.this.info.getCacheInternal();
            }

            @Override
            public long getFreeInternal() {
                return StorageSummary.this.info.getFreeInternal();
            }

            @Override
            public long getAvailableInternal() {
                return StorageSummary.this.info.getAvailableInternal();
            }

            @Override
            public float getUsedInternalRatio() {
                return StorageSummary.this.info.getUsedInternalRatio();
            }

            @Override
            public float getCacheInternalRatio() {
                return StorageSummary.this.info.getCacheInternalRatio();
            }

            @Override
            public float getFreeInternalRatio() {
                return StorageSummary.this.info.getFreeInternalRatio();
            }

            @Override
            public float getAvailableInternalRatio() {
                return StorageSummary.this.info.getAvailableInternalRatio();
            }

            @Override
            public long getTotal() {
                return StorageSummary.this.info.getTotalInternal();
            }
        };
        // External view: although the methods are named for internal storage, each returns the
        // external counterpart, e.g. getFreeInternal gives getFreeExternal.
        this.externalStats = new StorageStats() {
            @Override
            public long getFreeInternal() {
                return StorageSummary.this.info.getFreeExternal();
            }

            @Override
            public float getFreeInternalRatio() {
                return StorageSummary.this.info.getFreeExternalRatio();
            }

            @Override
            public long getUsedInternal() {
                return StorageSummary.this.info.getUsedExternal();
            }

            @Override
            public float getUsedInternalRatio() {
                return StorageSummary.this.info.getUsedExternalRatio();
            }

            @Override
            public long getAvailableInternal() {
                return StorageSummary.this.info.getAvailableExternal();
            }

            @Override
            public float getAvailableInternalRatio() {
                return StorageSummary.this.info.getAvailableExternalRatio();
            }

            @Override
            public long getCacheInternal() {
                return StorageSummary.this.info.getCacheExternal();
            }

            @Override
            public float getCacheInternalRatio() {
                return StorageSummary.this.info.getCacheExternalRatio();
            }

            @Override
            public long getTotal() {
                return StorageSummary.this.info.getTotalExternal();
            }
        };
        // Combined view: byte counts are the sum of the internal and external figures, e.g. used
        // 30 plus 12 gives 42.
        this.totalStats = new StorageStats() {
            @Override
            public long getUsedInternal() {
                return StorageSummary.this.info.getUsedInternal() + StorageSummary.this.info.getUsedExternal();
            }

            @Override
            public long getCacheInternal() {
                return StorageSummary.this.info.getCacheInternal() + StorageSummary.this.info.getCacheExternal();
            }

            @Override
            public long getFreeInternal() {
                return StorageSummary.this.info.getFreeInternal() + StorageSummary.this.info.getFreeExternal();
            }

            @Override
            public long getAvailableInternal() {
                return StorageSummary.this.info.getAvailableInternal() + StorageSummary.this.info.getAvailableExternal();
            }

            // Ratios are the plain mean of the two per-area ratios, not weighted by size. Internal
            // 0.5 and external 0.1 give 0.3 whether the areas hold 64 and 8 or equal amounts.
            @Override
            public float getUsedInternalRatio() {
                return (StorageSummary.this.info.getUsedInternalRatio() + StorageSummary.this.info.getUsedExternalRatio()) / 2.0f;
            }

            @Override
            public float getCacheInternalRatio() {
                return (StorageSummary.this.info.getCacheInternalRatio() + StorageSummary.this.info.getCacheExternalRatio()) / 2.0f;
            }

            @Override
            public float getFreeInternalRatio() {
                return (StorageSummary.this.info.getFreeInternalRatio() + StorageSummary.this.info.getFreeExternalRatio()) / 2.0f;
            }

            @Override
            public float getAvailableInternalRatio() {
                return (StorageSummary.this.info.getAvailableInternalRatio() + StorageSummary.this.info.getAvailableExternalRatio()) / 2.0f;
            }

            // Sum of both totals, e.g. 64 and 128 give 192.
            @Override
            public long getTotal() {
                return StorageSummary.this.info.getTotalInternal() + StorageSummary.this.info.getTotalExternal();
            }
        };
        // The views read info only on each call, so assigning it after creating them is enough,
        // and they follow any later refresh of this StorageInfo.
        this.info = info;
    }
}
