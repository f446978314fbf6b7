/*
 * Keeps the controller's selected-size sum and pending node set in step with selection changes. On
 * event 0 it turns an item's size (value key 3) into a positive delta when the item is selected
 * and a negative one when it is not. This applies only to the controller's system group among
 * type-1 items, and among other items only to those whose value key 13 is 1. A nonzero delta
 * updates selectedSize, adds or removes the item in pendingNodes, and dispatches event 21.
 */
package com.welnetra.master.fileclean.clean;

import com.welnetra.base.d.model.Listener;
import com.welnetra.master.base.item.AppItem;

class SelectionSizeListener implements Listener<AppItem, Object> {
    final StandardCleanController controller;

    SelectionSizeListener(StandardCleanController controller2) {
        controller = controller2;
    }

    @Override
    public void onEvent(AppItem item, int event, Object data) {
        long size;
        switch (event) {
            case 0:
                long diff = ((Long) item.getValue(3, Long.valueOf(0))).longValue();
                size = 0;
                // A type-1 item other than the system group keeps a size of 0 and has no effect.
                switch (item.type) {
                    case 1:
                        if (item == controller.systemGroup) {
                            if (!item.isSelected()) {
                                diff = -diff;
                            }
                            size = 0 + diff;
                            break;
                        }
                        break;
                    default:
                        switch (((Integer) item.getValue(13, Integer.valueOf(0))).intValue()) {
                            case 1:
                                if (!item.isSelected()) {
                                    diff = -diff;
                                }
                                size = 0 + diff;
                                break;
                        }
                }
                // Selecting an item of size 300 adds 300 and puts the item in pendingNodes, and
                // deselecting it subtracts 300 and removes it. A zero-size item changes nothing
                // and dispatches nothing.
                if (size != 0) {
                    controller.selectedSize += size;
                    if (size > 0) {
                        controller.pendingNodes.add(item);
                    } else {
                        controller.pendingNodes.remove(item);
                    }
                    controller.dispatch(21, null);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
