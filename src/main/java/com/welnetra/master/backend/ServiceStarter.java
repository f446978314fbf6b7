/*
 * Runs a one-shot startup sequence as a state machine in advance. It marks itself running, asks
 * BackendClient to run the backend cycle with a reply, then runs a CampaignJob and an AppListTask
 * in turn, checks for upgrades silently, and finally clears running. Each waiting step returns 1
 * to pause the loop, and the matching listener detaches itself, sets the next state and resumes
 * advance. A failure at any wait jumps to state 6 with result -1, skipping the remaining steps.
 */
package com.welnetra.master.backend;

import com.welnetra.base.Asserts;
import com.welnetra.base.Logger;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.master.job.RetryJob;
import com.welnetra.master.campaign.CampaignJob;
import com.welnetra.master.userinfo.AppListTask;
import com.welnetra.master.utils.UpgradeChecker;

/**
 * Work with BackendClient
 */
public final class ServiceStarter {
  private static final String TAG = ServiceStarter.class.getSimpleName();

  private boolean running;
  /**
   * Holds states 1 to 6 as handled in advance; 0 means nothing is queued, which ends the loop.
   */
  int state;

  private final ObjectListener secondTaskListener = new ObjectListener() {
    @Override
    public void onEvent(Object sender, int command, PooledIntMap args) {
      int result = 0;
      switch (command) {
        case 1: {
          ServiceStarter.this.state = 5;
          break;
        }
        case 2: {
          ServiceStarter.this.state = 6;
          result = -1;
          break;
        }
        default: {
          Asserts.checkState(false);
          result = -1;
        }
      }

      ServiceStarter.this.secondTask.getSender().clear();
      ServiceStarter.this.secondTask = null;
      ServiceStarter.this.advance(result);
    }
  };
  RetryJob secondTask;
  private final ObjectListener firstTaskListener = new ObjectListener() {
    @Override
    public void onEvent(Object sender, int command, PooledIntMap args) {
      int result = 0;
      switch (command) {
        // This job reports success as command 0 and failure as 1, unlike the other two listeners,
        // which use 1 and 2.
        case 0: {
          ServiceStarter.this.state = 4;
          break;
        }
        case 1: {
          ServiceStarter.this.state = 6;
          result = -1;
          break;
        }
        default: {
          Asserts.checkState(false);
          result = -1;
        }
      }

      ServiceStarter.this.firstTask.getSender().clear();
      ServiceStarter.this.firstTask = null;
      ServiceStarter.this.advance(result);
    }
  };
  RetryJob firstTask;
  private final ObjectListener clientListener = new ObjectListener() {
    @Override
    public void onEvent(Object sender, int command, PooledIntMap args) {
      int result = 0;
      switch (command) {
        case 1: {
          ServiceStarter.this.state = 3;
          break;
        }
        case 2: {
          ServiceStarter.this.state = 6;
          result = -1;
          break;
        }
        default: {
          Asserts.checkState(false);
          result = -1;
        }
      }

      // Dropping the client reference means the next run fetches it again from InstanceCache in
      // startClient.
      ServiceStarter.this.client.getController().clear();
      ServiceStarter.this.client = null;
      ServiceStarter.this.advance(result);
    }
  };
  BackendClient client;

  private ServiceStarter() {}

  /**
   * Call this to start the state machine
   */
  public void start() {
    // A second start while running only logs; running is cleared only in state 6.
    if (running) {
      Logger.warn(TAG, "Is running, skip this request");
    } else {
      state = 1;
      advance(0);
    }
  }

  final int advance(int result) {
    int retval = result;
    for (int oldState;; result = retval) {
      oldState = state;
      state = 0;
      switch (oldState) {
        case 1:
          Asserts.checkState(result == 0);
          result = markRunning();
          break;
        case 2:
          Asserts.checkState(result == 0);
          result = startClient();
          break;
        case 3:
          Asserts.checkState(result == 0);
          result = startFirstTask();
          break;
        case 4:
          Asserts.checkState(result == 0);
          result = startSecondTask();
          break;
        case 5:
          Asserts.checkState(result == 0);
          result = finish();
          break;
        case 6:
          result = markStopped(result);
          break;
        default:
          Asserts.checkArgument(false);
      }

      retval = result;
      // The loop keeps stepping while a step returns 0 and sets a next state; a result of 1 means
      // a job or the client will call advance later.
      if (result == 1 || state == 0) {
        break;
      }
    }

    return retval;
  }

  /**
   * Mark this starter as running
   */
  private int markRunning() {
    running = true;
    state = 2;
    return 0;
  }

  private int startClient() {
    if (client == null) {
      client = InstanceCache.getInstance(BackendClient.class);
    }

    // BackendClient turns PeriodicBackend's replies 3 and 4 into controller events 1 and 2, which
    // clientListener maps to state 3 or 6. Message 1 makes PeriodicBackend reply once its cycle
    // ends.
    client.getController().addListener(clientListener);

    client.runPendingCallbacks();
    return 1;
  }

  private int startFirstTask() {
    Asserts.checkState(firstTask == null);
    firstTask = new CampaignJob();
    firstTask.getSender().addListener(firstTaskListener);
    firstTask.start();
    return 1;
  }

  private int startSecondTask() {
    Asserts.checkState(secondTask == null);
    secondTask = new AppListTask();
    secondTask.getSender().addListener(secondTaskListener);
    secondTask.start();
    return 1;
  }

  private int finish() {
    UpgradeChecker.checkUpgradeSilently();
    // Hands over to state 6 with result 0, so markStopped runs in the same advance call.
    state = 6;
    return 0;
  }

  private int markStopped(int result) {
    running = false;
    return result;
  }
}
