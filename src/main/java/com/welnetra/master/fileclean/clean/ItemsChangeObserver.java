/*
 * Forwards tree changes to the clean controller: status 101 or 102 triggers controller event 23
 * with no payload, and any other status is ignored. The indices, nodes and state map are not read.
 */
package com.welnetra.master.fileclean.clean;

import com.welnetra.base.collection.IntList;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.data.tree.TreeObserver;
import com.welnetra.master.base.item.AppItem;

import java.util.ArrayList;

class ItemsChangeObserver implements TreeObserver<AppItem> {
    final StandardCleanController controller;

    ItemsChangeObserver(StandardCleanController controller2) {
        controller = controller2;
    }

    @Override
    public void onChanged(Object sender, int status, IntList indices, ArrayList<AppItem> nodes, PooledIntMap state) {
        switch (status) {
            case 101:
            case 102:
                controller.dispatch(23, null);
                break;
        }
    }
}
