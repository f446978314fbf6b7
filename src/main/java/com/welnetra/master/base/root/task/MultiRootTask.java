/*
 * Runs an ordered array of shells one at a time on the main thread and reports one combined level
 * to every registered listener. Subclasses decide which shells run, how each is run, whether to go
 * on after it and how the level is computed. A state machine goes BEGIN, then RUN_NEXT and
 * CHECK_RESULT for each shell, then END. It pauses while a shell runs and resumes from that
 * shell's callback. RegisterListenerTask feeds requests in and shares the listener map, running
 * flag, checks and state with this class.
 */
package com.welnetra.master.base.root.task;

import com.welnetra.base.Asserts;
import com.welnetra.base.MainThread;
import com.welnetra.base.d.model.Subscriber;
import com.welnetra.master.base.root.RootLevelListener;
import com.welnetra.master.base.shell.Shell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Runs a set of shell checks in turn and reports one combined root level
 */
abstract class MultiRootTask {
    /**
     * runNextCheck returns ACTION_FINISH to leave the loop while a shell runs asynchronously;
     * after END the loop instead stops because state stays IDLE.
     */
    static final int ACTION_NEXT = 0;
    static final int ACTION_FINISH = 1;

    private int checkIndex;

    Shell[] checks;

    int state;
    /**
     * Each executor gets one Runnable that calls its listeners in insertion order; the map is
     * emptied when a run finishes.
     */
    final HashMap<Executor, ArrayList<RootLevelListener>> listenersByExecutor = new HashMap<>();
    boolean running;

    /**
     * Start check, if the check is in progress, then no follow-up is done
     * @param executor to listen for the result
     * @param listener listener root state
     * @param checks check item
     */
    public void start(Executor executor, RootLevelListener listener, Shell... checks) {
        Asserts.checkState(checks != null);
        Asserts.checkState(executor != null);
        // Only posting happens here, so the map, flag and state are touched only on the main
        // thread, as runStateMachine asserts.
        MainThread.post(new RegisterListenerTask(this, executor, listener, checks));
    }

    protected abstract void runCheck(Shell check, Executor exec, Subscriber callback);
    protected abstract boolean shouldContinue(Shell check);
    protected abstract boolean canRun(Shell shell);
    protected abstract int computeResult(Shell[] checks);

    private final Subscriber internalCallback = new Subscriber() {
        @Override
        public void onEvent() {
            // Fires when a started shell reports; since runCheck is given the main-thread
            // executor, the machine resumes on the main thread.
            state = State.CHECK_RESULT;
            runStateMachine(ACTION_NEXT);
        }
    };

    int runStateMachine(int action) {
        Asserts.checkMainThread();
        do {
            int state = this.state;
            // Each step must set the next state itself; a step that leaves IDLE ends the loop.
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
                    action = advance();
                    break;

                case State.END:
                    action = finish(action);
                    break; // no next state

                default:
                    Asserts.checkArgument(false);
                    break;
            }

        } while (action != ACTION_FINISH && this.state != State.IDLE);
        return action;
    }

    /**
     * Start run check
     */
    private int begin() {
        running = true;
        checkIndex = 0;
        // if there are no checks, end the state directly
        state = (checks.length == 0) ? State.END : State.RUN_NEXT;
        return ACTION_NEXT;
    }

    private int runNextCheck() {
        int action = ACTION_NEXT;
        Shell check = checks[checkIndex];
        Asserts.checkState(check != null);
        if (!canRun(check)) {
            // if the shell cannot be run, skip
            state = State.CHECK_RESULT;
        } else {
            runCheck(check, MainThread.getExecutor(), internalCallback);
            // Stops the loop until internalCallback sets CHECK_RESULT and re-enters.
            action = ACTION_FINISH;
        }
        return action;
    }

    /**
     * Update and check the result of running
     */
    private int advance() {
        Shell check = checks[checkIndex];
        boolean shouldConinue = shouldContinue(check);
        ++checkIndex;
        // With two checks, the first advance makes checkIndex 1 and goes to RUN_NEXT, the second
        // makes it 2 and goes to END; shouldContinue returning false goes to END at once.
        state = (shouldConinue && checkIndex < checks.length) ? State.RUN_NEXT : State.END;
        return ACTION_NEXT;
    }

    /**
     * Notification of the result
     */
    private void notifyListeners(final int finalLevel){
        for(final Map.Entry<Executor, ArrayList<RootLevelListener>> entry:listenersByExecutor.entrySet()) {
            entry.getKey().execute(new Runnable() {
                @Override
                public void run() {
                    for (final RootLevelListener listener : entry.getValue()) {
                        listener.onLevel(finalLevel);
                    }
                }
            });
        }
    }

    private int finish(int action) {
        int finalLevel = computeResult(checks);
        switch(action) {
            case ACTION_NEXT:
                notifyListeners(finalLevel);
                break;
            default:
                Asserts.checkState(false);
        }
        // Resetting these lets the next registration start a fresh run with its own checks and
        // listeners.
        running = false;
        listenersByExecutor.clear();
        checks = null;
        return action;
    }

    static class State {
        static final int IDLE = 0;
        static final int BEGIN = 1;
        static final int RUN_NEXT = 2;
        static final int CHECK_RESULT = 3;
        static final int END = 4;
    }
}
