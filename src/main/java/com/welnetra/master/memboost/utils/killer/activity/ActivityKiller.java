/*
 * Kill mode 1: every killProcesses call starts a new ActivityKillTask with the given list, and
 * cancel reaches only the task started last.
 */
package com.welnetra.master.memboost.utils.killer.activity;

import com.welnetra.master.memboost.model.ProcessRecord;
import com.welnetra.master.memboost.utils.killer.BaseKiller;

import java.util.List;

/**
 * Killer using ActivityManager.killBackgroundProcesses().
 */
public class ActivityKiller extends BaseKiller {

    private ActivityKillTask task;

    @Override
    public int getKillMode() {
        return 1;
    }

    @Override
    public void killProcesses(List<ProcessRecord> runningList) {
        // Any earlier task reference is overwritten here and can no longer be cancelled through
        // this killer.
        task = new ActivityKillTask(this);
        task.execute(runningList);
    }

    @Override
    public void cancel() {
        if (task != null) {
            task.cancel();
        }
    }

}
