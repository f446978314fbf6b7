/*
 * Forwards tree change notifications about app items to the presenter. Commands 101 and 102 both
 * dispatch event 23 with no payload, and any other command is ignored; the status list, removed
 * items and insert positions are never read.
 */
package com.welnetra.master.appmanager;

import com.welnetra.base.collection.IntList;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.data.tree.TreeObserver;
import com.welnetra.master.base.item.AppItem;

import java.util.ArrayList;

class AppItemChangeObserver implements TreeObserver<AppItem> {
  final AppManagerPresenter presenter;

  AppItemChangeObserver(AppManagerPresenter presenter) {
    this.presenter = presenter;
  }
  @Override
  public void onChanged(Object sender, int command, IntList statusList, ArrayList<AppItem> removeList, PooledIntMap insertPositions) {
    switch (command) {
      case 101: {
        presenter.dispatch(23, null);
        break;
      }
      case 102:
        presenter.dispatch(23, null);
        break;
    }
  }
}
