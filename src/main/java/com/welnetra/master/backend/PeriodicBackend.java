/*
 * Runs the background cycle as a state machine driven by advance. State 1 marks it running, 2
 * starts a DispatcherJob, 3 starts a UserInfoTask, 4 calls Statistics.trackBackgroundPv, and 5
 * finishes. Each job step returns 1 so advance stops; the job's listener later sets the next state
 * and calls advance again. Event 1 moves on, and event 2 jumps to state 5 with result -1. finish
 * clears running, answers a pending client request with message 3 or 4, and schedules the next
 * cycle 12 hours later.
 */
package com.welnetra.master.backend;

import android.os.Bundle;

import com.welnetra.base.Asserts;
import com.welnetra.base.Logger;
import com.welnetra.base.MainThread;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.master.daemon.DaemonModule;
import com.welnetra.master.job.RetryJob;
import com.welnetra.master.dispatch.DispatcherJob;
import com.welnetra.master.userinfo.UserInfoTask;
import com.welnetra.master.stat.Statistics;

/**
 * Periodically runs the backend jobs in the background
 */
public class PeriodicBackend extends DaemonModule {
  private static final String TAG = PeriodicBackend.class.getSimpleName();

  private boolean running;
  /**
   * Set by message 1. finish answers the request and resets it, even when the request arrived
   * while a cycle was already running.
   */
  private boolean pendingRestart;

  /**
   * 0 means no step is queued. advance resets it to 0 before each step, and a step or job listener
   * sets the next value.
   */
  int state;

  private final ObjectListener secondTaskListener = new ObjectListener() {
    @Override
    public void onEvent(Object sender, int event, PooledIntMap extra) {
      int result = 0;
      switch (event) {
        case 1: {
          PeriodicBackend.this.state = 4;
          break;
        }
        case 2: {
          PeriodicBackend.this.state = 5;
          result = -1;
          break;
        }
        default: {
          Asserts.checkState(false);
          result = -1;
        }
      }

      // Listeners are cleared and the field nulled before advance, so the next cycle's assertion
      // that the task is null holds.
      PeriodicBackend.this.secondTask.getSender().clear();
      PeriodicBackend.this.secondTask = null;
      PeriodicBackend.this.advance(result);
    }
  };
  RetryJob secondTask;
  private final ObjectListener firstTaskListener = new ObjectListener() {
    @Override
    public void onEvent(Object sender, int event, PooledIntMap extra) {
      int result = 0;
      switch (event) {
        case 1: {
          PeriodicBackend.this.state = 3;
          break;
        }
        case 2: {
          PeriodicBackend.this.state = 5;
          result = -1;
          break;
        }
        default: {
          Asserts.checkState(false);
          result = -1;
        }
      }

      PeriodicBackend.this.firstTask.getSender().clear();
      PeriodicBackend.this.firstTask = null;
      PeriodicBackend.this.advance(result);
    }
  };
  RetryJob firstTask;
  private final Runnable periodicRunnable = new Runnable() {
    @Override
    public void run() {
      PeriodicBackend.this.state = 1;
      PeriodicBackend.this.advance(0);
    }
  };

  /**
   * Removing the scheduled run first stops a queued 12-hour callback from starting a second cycle;
   * the new cycle then starts on the calling thread.
   */
  public void start() {
    if (running) {
      Logger.warn(TAG, "Backend is running, skip");
    } else {
      MainThread.removeCallbacks(periodicRunnable);
      periodicRunnable.run();
    }
  }

  final int advance(int result) {
    int retval = result;

    // Trace from start: state 1 returns 0 and sets 2, so the loop continues; state 2 starts the
    // first job and returns 1, ending the loop. After the first job reports success, state 3 runs
    // the same way. After the second, state 4 sets 5 and returns 0, which lets finish run in the
    // same call.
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
          result = startFirstTask();
          break;
        case 3:
          Asserts.checkState(result == 0);
          result = startSecondTask();
          break;
        case 4:
          Asserts.checkState(result == 0);
          result = flushData();
          break;
        case 5:
          result = finish(result);
          break;
        default:
          Asserts.checkArgument(false);
      }

      retval = result;
      if (result == 1 || state == 0) {
        break;
      }
    }

    return retval;
  }

  /**
   * Mark the PeriodicBackend is running
   */
  private int markRunning() {
    running = true;
    state = 2;
    return 0;
  }

  private int startFirstTask() {
    Asserts.checkState(firstTask == null);
    firstTask = new DispatcherJob();
    firstTask.getSender().addListener(firstTaskListener);
    firstTask.start();
    return 1;
  }
  
  private int startSecondTask() {
    Asserts.checkState(secondTask == null);
    secondTask = new UserInfoTask();
    secondTask.getSender().addListener(secondTaskListener);
    secondTask.start();
    return 1;
  }

  private int flushData() {
    Statistics.trackBackgroundPv();
    state = 5;
    return 0;
  }

  private int finish(int result) {
    running = false;

    switch (result) {
      case 0: {
        if (pendingRestart) {
          sendMessage(3);
        }
        break;
      }
      case -1: {
        if (pendingRestart) {
          sendMessage(4);
        }
        break;
      }
      default: {
        Asserts.checkState(false);
      }
    }

    pendingRestart = false;
    // run again in 12 hours
    MainThread.postDelayed(periodicRunnable, 43200000L);
    return result;
  }

  @Override
  protected void onMessage(int message, int payload, Bundle bundle) {
    switch (message) {
      case 1:
        pendingRestart = true;
      // Message 1 falls through to start, so it both marks a reply as wanted and starts a cycle;
      // message 2 only starts one.
      case 2:
        start();
        break;
      default:
        Asserts.checkState(false);
    }

  }
}
