/*
 * Background task that totals memory and storage figures for a StorageStatsTask and writes them
 * straight into the owner's package-private fields. The data partition is combined with the
 * external and secondary volumes only when they look like separate volumes. After writing, it
 * posts a result, and the post-execute callback makes the owner dispatch event 2.
 */
package com.welnetra.master.main.storage;

import android.text.TextUtils;

import com.welnetra.base.task.BackgroundTask;
import com.welnetra.base.util.SizeFormatter;
import com.welnetra.base.util.StorageUtil;
import com.welnetra.master.base.report.ProcessInfo;

class StorageStatsLoader extends BackgroundTask<Object, Object, Object> {

    final StorageStatsTask owner;

    StorageStatsLoader(StorageStatsTask owner) {
        this.owner = owner;
    }

    @Override
    protected void runInBackground(Object args) {
        long externalTotal = StorageUtil.getExternalTotalBytes();
        long externalFree = StorageUtil.getExternalAvailableBytes();
        long internalTotal = StorageUtil.getDataTotalBytes();
        long internalFree = StorageUtil.getDataAvailableBytes();
        // Count external storage separately only when it is not the same volume as the data partition
        if (!(SizeFormatter.isSameDisplayedSize(externalTotal, internalTotal)
                && SizeFormatter.isSameDisplayedSize(externalFree, internalFree))) {
            // Example: a 32 GB data partition and a 64 GB external volume differ, giving a 96 GB
            // total; two 32 GB volumes with matching free space are counted once.
            internalTotal += externalTotal;
            internalFree += externalFree;
        }
        String externalStoragePath = StorageUtil.getExternalStoragePath();
        String secondaryStorage = StorageUtil.getSecondaryStoragePath();
        // The secondary volume is considered only when its path is non-empty and differs from the
        // external path.
        if (!TextUtils.isEmpty(secondaryStorage) && !externalStoragePath.equals(secondaryStorage)) {
            long secondaryTotal = StorageUtil.getTotalBytes(secondaryStorage);
            long secondaryFree = StorageUtil.getAvailableBytes(secondaryStorage);
            // Skipped when its size is 0 or equals the external total, since that looks like the
            // external volume again.
            if (secondaryTotal > 0 && secondaryTotal != externalTotal) {
                internalTotal += secondaryTotal;
                internalFree += secondaryFree;
            }
        }
        // Memory figures come from ProcessInfo and are unaffected by the storage sums above.
        owner.systemTotal = ProcessInfo.getTotalMemory();
        owner.systemFree = ProcessInfo.getAvailableMemory();
        owner.dataFree = internalFree;
        owner.dataTotal = internalTotal;

        // Posting the result is what leads to onPostExecute below.
        postResult(null);
    }

    @Override
    protected void onPostExecute(Object args) {
        // Tells the owner that the figures are written.
        owner.onTaskCancelled();
    }
}
