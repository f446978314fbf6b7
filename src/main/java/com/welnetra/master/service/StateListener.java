package com.welnetra.master.service;

import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectListener;

class StateListener implements ObjectListener {
  final StateMonitorService owner;

  StateListener(StateMonitorService owner) {
    this.owner = owner;
  }

  /**
   * Event 1 starts the foreground watcher and event 2 stops it. Any other event is ignored.
   */
  @Override
  public void onEvent(Object who, int event, PooledIntMap params) {
    switch (event) {
      case 1:
        owner.startWatcher();
        break;
      case 2:
        owner.stopWatcher();
        break;
    }
  }
}
