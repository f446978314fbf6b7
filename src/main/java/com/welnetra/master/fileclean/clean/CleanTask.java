/*
 * Runs the system-cache part of a clean for StandardCleanController. In the background it asks
 * PackageSizeUtils to free storage and returns 0. Back on the main thread it reports each
 * system-group child, removes the group from the tree, and picks the controller's next step. It
 * then schedules a new SystemCacheModel clean request for 800 ms later and re-enters the
 * controller's runState with the result.
 */
package com.welnetra.master.fileclean.clean;

import com.welnetra.base.Asserts;
import com.welnetra.base.MainThread;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.task.SimpleTask;
import com.welnetra.master.base.item.AppItem;
import com.welnetra.master.fileclean.model.cache.SystemCacheModel;
import com.welnetra.master.utils.PackageSizeUtils;

class CleanTask extends SimpleTask {
    final StandardCleanController controller;

    CleanTask(StandardCleanController controller) {
        this.controller = controller;
    }

    @Override
    protected Object doInBackground(Object params) {
        return this.cleanInBackground((Void)params);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.onResult((Integer)result);
    }

    protected Integer cleanInBackground(Void params) {
        // Requires the system group to still be selected; cleanSystemCache starts this task only
        // after taking that group out of the clean queue.
        Asserts.checkState(this.controller.systemGroup.isSelected());
        PackageSizeUtils.freeStorage(null);
        return Integer.valueOf(0);
    }

    protected void onResult(Integer result) {
        // A nonzero result skips the per-child events and node removal and goes straight to the
        // finishing step 13.
        if(result.intValue() == 0) {
            for(int childIndex = 0; childIndex < this.controller.systemGroup.getChildCount(); ++childIndex) {
                AppItem child = (AppItem)this.controller.systemGroup.getChild(childIndex);
                PooledIntMap message = PooledIntMap.obtain().put(2, child.getValue(4, ""));
                this.controller.dispatch(12, message);
                message.recycle();
            }

            this.controller.releaseNode(this.controller.systemGroup);
            // Step 12 goes on to residual cleaning, but if markCancelled set stopRequested
            // meanwhile, step 13 ends the clean after the system cache.
            this.controller.step = this.controller.stopRequested?13:12;
        } else {
            this.controller.step = 13;
        }

        MainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                InstanceCache.getInstance(SystemCacheModel.class).requestClean(true);
            }
        }, 800L);

        // Resumes the step machine, which was left waiting when cleanSystemCache returned 1.
        this.controller.runState(result.intValue());
    }
}
