/*
 * Tracks the presenter's selection totals from item updates. On update type 0, a selected item
 * adds its size (value 3, default 0) to selectedSize and joins selectedItems, while a deselected
 * one subtracts its size and leaves. Event 21 is dispatched after every type-0 update, including
 * for type 1 items.
 */
package com.welnetra.master.appmanager;

import com.welnetra.base.d.model.Listener;
import com.welnetra.master.base.item.AppItem;

class SelectionStateListener implements Listener<AppItem, Object> {
  final AppManagerPresenter presenter;

  SelectionStateListener(AppManagerPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void onEvent(AppItem item, int updateType, Object payload) {
    switch (updateType) {
      case 0: {
        // keep the total size and the list of checked items in sync; type 1 items are not counted
        switch (item.type) {
          case 1:
            break;
          default: {
            long size = item.getValue(3, 0L);
            if (item.isSelected()) {
              presenter.selectedSize = size + presenter.selectedSize;
              presenter.selectedItems.add(item);
              break;
            }
            // Example: items of 100 and 50 selected give 150, and deselecting the 50 item leaves
            // 100. Each toggle must arrive once for the sum to stay right.
            presenter.selectedSize = presenter.selectedSize - size;
            presenter.selectedItems.remove(item);
            break;
          }
        }
        presenter.dispatch(21, null);
        break;
      }
      default:
        break;
    }
  }
}
