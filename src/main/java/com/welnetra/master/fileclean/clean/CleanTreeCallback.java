/*
 * Applies clean results to the controller's counters. For each cleaned node, its size (value key
 * 3) moves from the total to the cleaned sum, and it is also taken off the selected sum when the
 * node is selected. The size is added to the clear history, and the node's path (key 4) is
 * dispatched as event 12. onResult drops the cleaner and the queue, then resumes the controller at
 * step 13.
 */
package com.welnetra.master.fileclean.clean;

import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.master.base.item.AppItem;
import com.welnetra.master.fileclean.tree.RuleTreeCallback;
import com.welnetra.master.utils.HistoryClearStore;

class CleanTreeCallback implements RuleTreeCallback {
    final StandardCleanController controller;

    CleanTreeCallback(StandardCleanController controller2) {
        controller = controller2;
    }

    @Override
    public void onResult(int result) {
        controller.cleaner = null;
        controller.cleanQueue.clear();
        controller.step = 13;
        controller.runState(result);
    }

    @Override
    public void onNode(AppItem item) {
        long size = ((Long) item.getValue(3, Long.valueOf(0))).longValue();
        controller.totalSize -= size;
        if (item.isSelected()) {
            controller.selectedSize -= size;
        }
        controller.cleanedSize += size;
        HistoryClearStore.addHistoryClearSize(size);
        PooledIntMap state = PooledIntMap.obtain().put(2, (String) item.getValue(4, ""));
        controller.dispatch(12, state);
        state.recycle();
    }

    @Override
    public AppItem getRoot() {
        return controller.getRootNode();
    }
}
