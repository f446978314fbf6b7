/*
 * Keeps the presenter's pendingItems in step with each AppItem's flag 7. On a change event of type
 * 0 whose payload key 0 is 7, the item is added when the flag is true and removed when it is
 * false. Other senders, types and keys are ignored, and a missing key reads as -1.
 */
package com.welnetra.master.appmanager;

import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.master.base.item.AppItem;

class ScanSizeListener implements ObjectListener {
  final AppManagerPresenter presenter;

  ScanSizeListener(AppManagerPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void onEvent(Object layer, int type, PooledIntMap payload) {
    if (layer instanceof AppItem) {
      AppItem item = (AppItem) layer;
      switch (type) {
        case 0: {
          switch (payload.get(0, Integer.valueOf(-1)).intValue()) {
            case 7: {
              if (item.getValue(7, false)) {
                presenter.pendingItems.add(item);
              } else {
                presenter.pendingItems.remove(item);
              }
              break;
            }
            default:
              break;
          }
          break;
        }
        default:
          break;
      }
    }
  }
}
