/*
 * Runs shells one after another for a single query and delivers one status, message and output to
 * the listener on the caller's executor. Its state machine goes BEGIN, then RUN_NEXT and
 * CHECK_RESULT for each shell, then DECLARE_RESULT; it pauses while a shell executes and resumes
 * from internalListener. It holds a single listener and does not assert the main thread.
 */
package com.welnetra.master.base.root.task;

import com.welnetra.base.Asserts;
import com.welnetra.base.event.Result;
import com.welnetra.master.base.root.RootResultListener;
import com.welnetra.master.base.shell.Shell;

import java.util.concurrent.Executor;

class RootQueryRunner {
  private static final int ACTION_NEXT = 0;
  private static final int ACTION_FINISH = 1;

  /**
   * Called by the executing shell; it stores that shell's result and resumes the machine on
   * whatever thread the shell calls back on.
   */
  private final RootResultListener internalListener = new RootResultListener() {
    @Override
    public void onResult(int status, String message, String output) {
      result = new Result<Integer, String, String>(status, message, output);
      state = State.CHECK_RESULT;
      runStateMachine(ACTION_NEXT);
    }
  };

  int state;
  Result<Integer, String, String> result;

  private Executor executor;
  private String target;
  RootResultListener listener;
  private Shell[] checks;
  private int checkIndex;

  public void start(Executor executor, String target, RootResultListener listener, Shell... checks) {
    // The fields are never reset, so these checks allow one start per instance; RootManager
    // creates a new runner for each query.
    Asserts.checkState(this.checks == null);
    Asserts.checkState(this.target == null);
    Asserts.checkState(this.executor == null);
    Asserts.checkState(this.listener == null);
    this.executor = executor;
    this.target = target;
    this.listener = listener;
    this.checks = checks;
    state = State.BEGIN;
    runStateMachine(ACTION_NEXT);
  }

  private int runStateMachine(int action) {
    do {
      int state = this.state;
      // set next state default value
      this.state = State.IDLE;
      switch (state) {
        case State.BEGIN:
          Asserts.checkState(action == ACTION_NEXT);
          action = begin();
          break;

        case State.RUN_NEXT:
          Asserts.checkState(action == ACTION_NEXT);
          action = runNextCheck();
          break;

        case State.CHECK_RESULT:
          Asserts.checkState(action == ACTION_NEXT);
          action = advanceIndex();
          break;

        case State.DECLARE_RESULT:
          action = deliverResult(action);
          break; // no next state

        default:
          Asserts.checkArgument(false);
          break;
      }

    } while (action != ACTION_FINISH && this.state != State.IDLE);
    return action;
  }

  private int begin() {
    Asserts.checkState(checks != null);
    Asserts.checkState(target != null);
    Asserts.checkState(executor != null);
    Asserts.checkState(listener != null);
    checkIndex = 0;
    // if there are no checks, end the state directly
    state = (checks.length == 0) ? State.DECLARE_RESULT : State.RUN_NEXT;
    return ACTION_NEXT;
  }

  private int runNextCheck() {
    int action = ACTION_NEXT;
    Shell check = checks[checkIndex];
    if (!check.isAvailable()) {
      // if the shell is not available, skip
      state = State.CHECK_RESULT;
    } else {
      check.execute(executor, target, internalListener);
      action = ACTION_FINISH;
    }
    return action;
  }

  /**
   * Update and check the result of running
   */
  private int advanceIndex() {
    int action = ACTION_NEXT;
    // Null means no shell has reported yet, because each earlier one was unavailable.
    if (result == null) {
      ++checkIndex; // go to the next check item directly
    } else {
      switch (result.status) {
        // Only this status moves on; for example, with shells A and B, A reporting 2147483644 runs
        // B, and B reporting 0 delivers 0.
        case 2147483644:
          ++checkIndex; // go to the next check item
          break;

        default:
          // any other status ends the query
          action = ACTION_FINISH;
          break;
      }
    }

    state = (action != ACTION_FINISH && checkIndex < checks.length) ? State.RUN_NEXT : State.DECLARE_RESULT;
    return ACTION_NEXT;
  }

  /**
   * Notification of the result
   */
  private int deliverResult(int action) {
    switch(action) {
      case ACTION_NEXT:
        // With no checks or no available shell, 2147483645 is sent with null message and output.
        int status = (result != null) ? result.status : 2147483645;
        final String finalMessage = (result != null) ? result.message : null;
        final String finalOutput = (result != null) ? result.output : null;
        final int finalStatus = status;
        // The listener is called through the caller's executor, not on the thread that finished
        // the last shell.
        executor.execute(new Runnable() {
          @Override
          public void run() {
            listener.onResult(finalStatus, finalMessage, finalOutput);
          }
        });
        break;
    }
    return action;
  }

  private static class State {
    static final int IDLE = 1;
    static final int BEGIN = 2;
    static final int RUN_NEXT = 3;
    static final int CHECK_RESULT = 4;
    static final int DECLARE_RESULT = 5;
  }
}
