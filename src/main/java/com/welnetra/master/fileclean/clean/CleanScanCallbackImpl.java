/*
 * Feeds the results of a clean scan into the controller's item tree and totals. Each entry is
 * attached under its parent, and the parent's size (value key 3) grows by the child's size. The
 * entry's size is added to the controller total, and its key is dispatched as controller event 2.
 * Root lookups go back to the controller, and labels are built from a string resource and the
 * residual model's app name. onResult clears the app list and deleter, then resumes the controller
 * at step 8.
 */
package com.welnetra.master.fileclean.clean;

import com.welnetra.base.AppContext;
import com.welnetra.base.Asserts;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.master.base.item.AppItem;
import com.welnetra.master.fileclean.scan.CleanScanCallback;
import com.welnetra.master.fileclean.sort.RuleIndexComparator;

import mobi.dlclean.boost.R;

class CleanScanCallbackImpl implements CleanScanCallback {
    final StandardCleanController controller;

    CleanScanCallbackImpl(StandardCleanController controller2) {
        controller = controller2;
    }

    @Override
    public void onEntry(Long size, AppItem parent, AppItem node) {
        String uid;
        Asserts.checkState(parent != null);
        if (parent != null) {
            parent.addChild(node);
            // Parent sizes accumulate: a parent of 100 and a node of 40 give 140, and a missing
            // value counts as 0.
            parent.setValue(3, Long.valueOf(((Long) parent.getValue(3, Long.valueOf(0))).longValue() + ((Long) node.getValue(3, Long.valueOf(0))).longValue()));
        }
        // Value key 13 holds the node kind. Only kinds 1 and 4 carry a key in value 0; other kinds
        // assert and fall back to an empty string.
        int type = ((Integer) node.getValue(13, Integer.valueOf(0))).intValue();
        switch (type) {
            case 1:
            case 4:
                uid = (String) node.getValue(0, "");
                break;
            default:
                Asserts.checkState(false);
                uid = "";
                break;
        }
        controller.totalSize += size.longValue();
        PooledIntMap state = PooledIntMap.obtain().put(1, uid);
        controller.dispatch(2, state);
        state.recycle();
    }

    @Override
    public void onFileFound(AppItem fileItem) {
        Asserts.checkState(false);
    }

    @Override
    public void onNodeDone(AppItem parent) {
        // Children are reordered by RuleIndexComparator once their parent is reported done.
        parent.sortChildren(new RuleIndexComparator());
    }

    @Override
    public void onTaggedNode(AppItem node) {
        Asserts.checkState(false);
    }

    @Override
    public void onAppFound(AppItem appItem) {
        appItem.setExpanded(true);
        appItem.setSelected(true);
    }

    @Override
    public void onNode(AppItem item) {
        // Marking the node as kind 4 lets onEntry read its key from value 0.
        item.setValue(13, 4);
        item.setExpanded(true);
    }

    @Override
    public void onResult(int result) {
        controller.appListener.clear();
        controller.cacheDeleter = null;
        // Step 8 runs with this scan's result code as its status.
        controller.step = 8;
        controller.runState(result);
    }

    @Override
    public AppItem getAppRoot() {
        return controller.getRootNode();
    }

    @Override
    public String getLabel(String key) {
        // getAppName takes the key as its fallback, so an unknown app shows its raw key in the
        // label.
        return AppContext.getResources().getString(R.string.residual_cache_item_title_suffix, new Object[]{controller.residualModel.getAppName(key, key)});
    }

    @Override
    public String getTagName(long tagId) {
        return controller.systemCacheModel.getTagName(tagId);
    }

    @Override
    public AppItem getUnknownRoot() {
        return controller.residualGroup;
    }

    @Override
    public AppItem getFileRoot() {
        return controller.getRootNode();
    }
}
