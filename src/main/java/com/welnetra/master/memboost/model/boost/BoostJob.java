/*
 * Drives one memory boost as a resumable state machine. It runs a ScanJob to list running apps,
 * asks RootChecker for a root level when none is known yet, turns the scan results into
 * ProcessRecords and hands them to a killer chosen by that level. Each asynchronous step returns 1
 * to suspend runStates. The matching listener (ResultListener, ProgressListener or KillerListener)
 * then sets the next state and calls runStates again. Handlers pass 0 to continue and 2 for
 * cancellation, and at STATE_DONE these become event 2 (finished) or event 3 (cancelled) on the
 * job's dispatcher.
 */
package com.welnetra.master.memboost.model.boost;

import com.welnetra.base.Asserts;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.master.base.root.RootChecker;
import com.welnetra.master.base.root.RootLevelListener;
import com.welnetra.master.memboost.model.ProcessRecord;
import com.welnetra.master.memboost.model.RunningAppInfoParcelable;
import com.welnetra.master.memboost.utils.killer.BaseKiller;
import com.welnetra.master.memboost.utils.killer.KillCallback;
import com.welnetra.master.memboost.utils.killer.activity.ActivityKiller;
import com.welnetra.master.memboost.utils.killer.shell.ShellKiller;
import com.welnetra.master.stat.Statistics;

import java.util.ArrayList;
import java.util.List;

public class BoostJob extends JobBase {

    static final int STATE_CREATED = 1;
    static final int STATE_BEGIN = 2;
    static final int STATE_SCANNING = 3;
    static final int STATE_KILL_TARGET = 4;
    static final int STATE_KILL_APPS = 5;
    static final int STATE_DONE = 6;

    /**
     * Next state for runStates. STATE_CREATED doubles as "no next state" because runStates writes
     * it before each handler runs.
     */
    int state;
    /**
     * Set by begin and never cleared here, so only the first start call does anything.
     */
    private boolean started;
    /**
     * Read only by awaitTarget and KillerListener, which turn it into message 2.
     */
    boolean cancelled;

    JobBase scanJob;
    /**
     * Filled by ResultListener from the scan's event 2. The list is copied because the event map
     * is recycled after dispatch.
     */
    final List<RunningAppInfoParcelable> runningApps = new ArrayList<>();
    private final ObjectListener resultListener = new ResultListener(this);

    /**
     * Root level from RootChecker. -1 means it has not been asked yet, and 3 selects ShellKiller
     * in killApps.
     */
    int targetType = -1;
    private final RootLevelListener progressListener = new ProgressListener(this);

    private List<ProcessRecord> boostTargets = new ArrayList<>();
    BaseKiller killer;
    private final KillCallback killerListener = new KillerListener(this);

    @Override
    public void start() {
        if (!started) {
            state = STATE_BEGIN;
            runStates(0);
        }
    }

    @Override
    public void stop() {
        if (scanJob != null) {
            scanJob.stop();
        }
        if (killer != null) {
            killer.cancel();
        }
        cancelled = true;
    }

    // Runs state handlers until one suspends (returns 1) or no next state was set.
    final int runStates(int message) {
        // For example, start sets STATE_BEGIN; begin returns 0 and sets STATE_SCANNING, so the
        // loop continues; startScan returns 1 and the loop exits until ResultListener resumes it.
        // A handler that sets no state leaves STATE_CREATED, which matches no case, so the next
        // pass ends the loop.
        do {
            int state = this.state;
            this.state = STATE_CREATED;
            switch (state) {
                case STATE_BEGIN:
                    // Only STATE_DONE accepts a nonzero incoming message; every other handler
                    // expects to be entered with 0.
                    Asserts.checkState(message == 0);
                    message = begin();
                    break;
                case STATE_SCANNING:
                    Asserts.checkState(message == 0);
                    message = startScan();
                    break;
                case STATE_KILL_TARGET:
                    Asserts.checkState(message == 0);
                    message = awaitTarget();
                    break;
                case STATE_KILL_APPS:
                    Asserts.checkState(message == 0);
                    message = killApps();
                    break;
                case STATE_DONE:
                    message = advance(message);
                    break;
            }
        } while (message != 1 && state != STATE_CREATED);
        return message;
    }

    private int begin() {
        started = true;
        cancelled = false;
        state = STATE_SCANNING;
        return 0;
    }

    private int startScan() {
        runningApps.clear();
        // A fresh ScanJob per run. ResultListener clears its listeners and drops the reference
        // when it reports.
        scanJob = new ScanJob();
        scanJob.getDispatcher().addListener(resultListener);
        scanJob.start();
        return 1;
    }

    private int awaitTarget() {
        int result;
        if (cancelled) {
            state = STATE_DONE;
            result = 2;
        } else if (targetType == -1) {
            RootChecker.checkLenient(progressListener);
            result = 1;
        } else {
            state = STATE_KILL_APPS;
            result = 0;
        }
        return result;
    }

    private int killApps() {
        boostTargets.clear();
        for (RunningAppInfoParcelable runningApp : runningApps) {
            ProcessRecord app = new ProcessRecord(runningApp.getPackageName());
            app.setMemory(runningApp.getMemory());
            app.setForeground(runningApp.isKillable());
            app.setVisible(runningApp.isLocked());
            app.setPids(runningApp.getPids());
            app.setSystem(runningApp.isWhitelisted());
            if (app.getMemory() <= 0) {
                app.setMemory((long) (Math.random() * 10 * 1024));
            }
            boostTargets.add(app);
        }
        // Event 10 announces the target list under key 3. The map is recycled right after, so
        // listeners must copy what they keep.
        PooledIntMap data = PooledIntMap.obtain().put(3, boostTargets);
        dispatch(10, data);
        data.recycle();

        // Level 3 uses ShellKiller; every other level uses ActivityKiller.
        switch (targetType) {
            case 3:
                killer = new ShellKiller();
                break;
            default:
                killer = new ActivityKiller();
                break;
        }
        // The listener is attached before killProcesses so no callback from the kill can be
        // missed.
        killer.setListener(killerListener);
        killer.killProcesses(boostTargets);

        String killMode = "";
        // Kill modes 1, 2 and 3 are reported as common, root and forcestop. Any other value leaves
        // the statistics field empty.
        switch (killer.getKillMode()) {
            case 1:
                killMode = "common";
                break;
            case 2:
                killMode = "root";
                break;
            case 3:
                killMode = "forcestop";
                break;
        }
        Statistics.trackEvent("MemoryBoost.Boost", "Entry", "DaemonJob", "Type", killMode, "Count", Integer.toString(boostTargets.size()));
        // Suspends until KillerListener resumes the machine at STATE_DONE.
        return 1;
    }

    private int advance(int message) {
        // Maps message 0 to event 2 (boost finished) and message 2 to event 3 (cancelled); any
        // other message fires nothing.
        switch (message) {
            case 0:
                dispatch(2);
                break;
            case 2:
                dispatch(3);
                break;
        }
        return message;
    }
}
