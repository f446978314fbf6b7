/*
 * On each event, sets the presenter's state2 to 2 before calling runStateMachine(0), so that call
 * runs with the new state already in place.
 */
package com.welnetra.master.appmanager;

import com.welnetra.base.d.model.Subscriber;

class ScanDoneSubscriber implements Subscriber {
  final AppManagerPresenter presenter;

  ScanDoneSubscriber(AppManagerPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void onEvent() {
    presenter.state2 = 2;
    presenter.runStateMachine(0);
  }
}
