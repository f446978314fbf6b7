/*
 * Runs on the main thread to add one listener to a MultiRootTask and to start that task's run if
 * none is in progress. While a run is going, the listener joins it and the checks carried here are
 * not used.
 */
package com.welnetra.master.base.root.task;

import com.welnetra.base.Asserts;
import com.welnetra.master.base.root.RootLevelListener;
import com.welnetra.master.base.shell.Shell;

import java.util.ArrayList;
import java.util.concurrent.Executor;

class RegisterListenerTask implements Runnable {
    final MultiRootTask owner;
    private final Executor executor;
    private final RootLevelListener listener;
    private final Shell[] checks;

    public RegisterListenerTask(MultiRootTask owner, Executor executor, RootLevelListener listener, Shell[] checks) {
        this.owner = owner;
        this.executor = executor;
        this.listener = listener;
        this.checks = checks;
    }

    @Override
    public void run() {
        if (owner.listenersByExecutor.containsKey(executor)) {
            if (owner.listenersByExecutor.get(executor).contains(listener)) {
                // A listener already held for the same executor is not added twice; this can only
                // happen mid-run, since finish clears the map.
                Asserts.checkState(owner.running);
                return;
            }
        } else {
            ArrayList<RootLevelListener> listeners = new ArrayList<>();
            owner.listenersByExecutor.put(executor, listeners);
        }

        owner.listenersByExecutor.get(executor).add(listener);
        if (!owner.running) {
            // Only the request that starts a run supplies its checks.
            owner.checks = this.checks;
            owner.state = MultiRootTask.State.BEGIN;
            owner.runStateMachine(MultiRootTask.ACTION_NEXT);
        }
    }
}
