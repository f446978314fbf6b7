/*
 * Relays events from the system cache model to the clean controller. Event 1 adds the reported
 * size (key 3, zero when absent) to the controller's running total and re-dispatches the item key
 * (key 1) as controller event 2. Event 2 collects the cache items, unregisters the controller's
 * scan listener and resumes the controller's state machine at step 4.
 */
package com.welnetra.master.fileclean.clean;

import com.welnetra.base.Asserts;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.master.fileclean.model.cache.SystemCacheModel;

class CacheScanListener implements ObjectListener {
    final StandardCleanController controller;

    CacheScanListener(StandardCleanController controller2) {
        controller = controller2;
    }

    @Override
    public void onEvent(Object sender, int event, PooledIntMap state) {
        switch (event) {
            case 1:
                controller.totalSize += ((Long) state.getOrDefault(3, Long.valueOf(0))).longValue();
                PooledIntMap newState = PooledIntMap.obtain().put(1, (String) state.get(1));
                controller.dispatch(2, newState);
                // The pooled map is recycled right after dispatch, so receivers may read it only
                // during the call.
                newState.recycle();
                return;
            case 2:
                controller.collectCacheItems();
                // The listener is removed before the step advances, so no further cache results
                // reach this controller.
                InstanceCache.getInstance(SystemCacheModel.class).removeResultListener(controller.scanListener);
                controller.step = 4;
                controller.runState(0);
                return;
            default:
                Asserts.checkArgument(false);
                return;
        }
    }
}
