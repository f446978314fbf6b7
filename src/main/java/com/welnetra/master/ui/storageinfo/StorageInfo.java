/*
 * Holds byte counts for internal and external storage and derives the used, cache and free
 * portions and their ratios to each total. The constructor reads totals and available bytes at
 * once. startLoad then runs refreshStats on a StorageLoadTask worker thread and calls
 * notifyListener afterwards. Until that first load finishes, the used, cache and free fields keep
 * their default of zero. The mode value is only stored and returned here; nothing in this class
 * reads it.
 */
package com.welnetra.master.ui.storageinfo;

import android.text.TextUtils;

import com.welnetra.base.util.StorageUtil;
import com.welnetra.master.base.report.MediaStorage;
import com.welnetra.master.utils.AppPackageUtils;
import com.welnetra.master.utils.PackageSizes;

public class StorageInfo {
    private int mode;
    private long totalInternal;
    private long availableInternal;
    private long totalExternal;
    private long availableExternal;
    private long usedInternal;
    private long cacheInternal;
    private long freeInternal;
    private long usedExternal;
    private long cacheExternal;
    private long freeExternal;
    /**
     * Created on the first startLoad and reused by later calls.
     */
    private StorageLoadTask loadTask;
    private StorageInfoListener listener;

    public StorageInfo() {
        loadInitialValues();
    }

    public void startLoad() {
        if (this.loadTask == null) {
            this.loadTask = new StorageLoadTask(this);
        }
        this.loadTask.execute(new Void[0]);
    }

    public void setListener(StorageInfoListener listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return this.mode;
    }

    public long getTotalInternal() {
        return this.totalInternal;
    }

    public long getTotalExternal() {
        return this.totalExternal;
    }

    public float getCacheInternalRatio() {
        return ratio(getCacheInternal(), this.totalInternal);
    }

    public float getUsedInternalRatio() {
        return ratio(getUsedInternal(), this.totalInternal);
    }

    public float getFreeInternalRatio() {
        return ratio(getFreeInternal(), this.totalInternal);
    }

    public float getAvailableInternalRatio() {
        return ratio(this.getAvailableInternal(), this.totalInternal);
    }

    /**
     * Divides as doubles before narrowing to float, so large byte counts keep their precision;
     * e.g. 16 GiB of 64 GiB gives 0.25. A zero total gives NaN for a zero part or Infinity
     * otherwise, never an exception.
     */
    private float ratio(long part, long total) {
        return (float)((double)part / (double)total);
    }

    public long getUsedInternal() {
        return this.usedInternal;
    }

    public long getCacheInternal() {
        return this.cacheInternal;
    }

    public long getFreeInternal() {
        return this.freeInternal;
    }

    public long getAvailableInternal() {
        return this.availableInternal;
    }

    public long getAvailableExternal() {
        return this.availableExternal;
    }

    public long getUsedExternal() {
        return this.usedExternal;
    }

    public long getCacheExternal() {
        return this.cacheExternal;
    }

    public long getFreeExternal() {
        return this.freeExternal;
    }

    public float getCacheExternalRatio() {
        return ratio(this.getCacheExternal(), this.totalExternal);
    }

    public float getUsedExternalRatio() {
        return ratio(this.getUsedExternal(), this.totalExternal);
    }

    public float getFreeExternalRatio() {
        return ratio(this.getFreeExternal(), this.totalExternal);
    }

    public float getAvailableExternalRatio() {
        return ratio(this.getAvailableExternal(), this.totalExternal);
    }

    public boolean isSplitStorage() {
        return true;
    }

    /**
     * Called from StorageLoadTask.onPostExecute, so the listener runs on the UI thread after
     * refreshStats. With no listener set, the new figures are simply kept for later reads.
     */
    final void notifyListener() {
        if (this.listener != null) {
            this.listener.onStorageInfoChanged(this);
        }
    }

    /**
     * Runs on the load task's worker thread. It relies on the totals and available bytes already
     * set by the constructor, and it writes the used, cache and free fields that the getters and
     * ratios read.
     */
    final void refreshStats() {
        // Adds three MediaStorage queries that differ only in the first argument; second argument
        // 0 feeds the internal figure and 1 the external one.
        this.usedInternal = MediaStorage.getMediaSize(2, 0) + MediaStorage.getMediaSize(0, 0) + MediaStorage.getMediaSize(1, 0);
        this.usedExternal = MediaStorage.getMediaSize(2, 1) + MediaStorage.getMediaSize(0, 1) + MediaStorage.getMediaSize(1, 1);
        if (!this.isSplitStorage() && this.usedInternal != this.usedExternal) {
            this.usedInternal += this.usedExternal;
            this.usedExternal = 0L;
        }

        PackageSizes sizes = AppPackageUtils.getAllPackageSizes();
        // A null result is replaced by a new PackageSizes so the field reads below cannot throw.
        if (sizes == null) {
            sizes = new PackageSizes();
        }

        this.cacheInternal = sizes.internalSize;
        this.cacheExternal = sizes.externalSize;
        // Free is what remains after available, used media and package sizes are taken out; e.g.
        // total 64, available 20, used 30 and packages 4 give 10. Nothing clamps the result, so
        // overlapping figures can make it negative.
        this.freeInternal = this.totalInternal - this.availableInternal - this.usedInternal - sizes.internalSize;
        this.freeExternal = this.totalExternal - this.availableExternal - this.usedExternal - sizes.externalSize;
    }

    /**
     * Totals and available bytes are read once, at construction; later loads do not refresh them.
     */
    private void loadInitialValues() {
        this.totalInternal = StorageUtil.getDataTotalBytes();
        this.availableInternal = StorageUtil.getDataAvailableBytes();
        this.totalExternal = StorageUtil.getExternalTotalBytes();
        this.availableExternal = StorageUtil.getExternalAvailableBytes();
        // If either external figure is missing or nonpositive, the external pair copies the
        // internal pair, e.g. internal 32/10 makes external 32/10 too.
        if (this.totalExternal <= 0L || this.availableExternal <= 0L) {
            this.totalExternal = this.totalInternal;
            this.availableExternal = this.availableInternal;
        }

        String primaryPath = StorageUtil.getExternalStoragePath();
        String secondaryPath = StorageUtil.getSecondaryStoragePath();
        // A secondary volume counts only when its path is non-empty and differs from the primary
        // external path.
        if (!TextUtils.isEmpty(secondaryPath) && !primaryPath.equals(secondaryPath)) {
            long secondaryTotal = StorageUtil.getTotalBytes(secondaryPath);
            long secondaryAvailable = StorageUtil.getAvailableBytes(secondaryPath);
            // A zero size, or one equal to the current external total, leaves the external figures
            // unchanged.
            if (secondaryTotal > 0L && secondaryTotal != this.totalExternal) {
                // When external still mirrors internal, the secondary volume replaces it, so 32/10
                // becomes 64/50 for a 64/50 volume. Otherwise it is added, so a distinct 16/5
                // external plus 64/50 becomes 80/55.
                if (this.totalInternal == this.totalExternal && this.availableInternal == this.availableExternal) {
                    this.totalExternal = secondaryTotal;
                    this.availableExternal = secondaryAvailable;
                } else {
                    this.totalExternal += secondaryTotal;
                    this.availableExternal += secondaryAvailable;
                }
            }
        }

    }
}
