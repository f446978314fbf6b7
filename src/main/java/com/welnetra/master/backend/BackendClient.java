/*
 * Talks to PeriodicBackend through daemon messages. runPendingCallbacks sends message 1, which
 * makes the backend run a cycle and reply when it ends. onMessage turns reply 3 into controller
 * event 1 and reply 4 into event 2.
 */
package com.welnetra.master.backend;

import android.os.Bundle;

import com.welnetra.base.Asserts;
import com.welnetra.base.d.model.ObjectEventSource;
import com.welnetra.master.daemon.DaemonManager;

/**
 * Work with PeriodicBackend to control some commands on it
 */
public class BackendClient extends DaemonManager<PeriodicBackend> {

  private ObjectEventSource controller;

  protected BackendClient() {
    super(PeriodicBackend.class);
  }

  public void runPendingCallbacks() {
    sendMessage(1);
  }

  @Override
  protected void onMessage(int message, int payload, Bundle bundle) {
    switch (message) {
      case 3:
        ObjectEventSource.fire(this.controller, 1);
        break;
      case 4:
        ObjectEventSource.fire(this.controller, 2);
        break;
      default:
        Asserts.checkState(false);
    }
  }

  /**
   * Created on first call; listeners must be added through here before a reply arrives.
   */
  public ObjectEventSource getController() {
    if (controller == null) {
      controller = new ObjectEventSource();
    }
    return controller;
  }
}
