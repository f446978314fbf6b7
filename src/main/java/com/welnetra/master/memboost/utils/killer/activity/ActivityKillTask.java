/*
 * Background task that kills each listed process with ActivityManager.killBackgroundProcesses.
 * onPreExecute sends onStart and fetches the ActivityManager. The background loop publishes each
 * record as progress, which onProgressUpdate turns into the listener's onKilled, and onPostExecute
 * sends onFinish.
 */
package com.welnetra.master.memboost.utils.killer.activity;

import android.app.ActivityManager;

import com.welnetra.base.AppContext;
import com.welnetra.base.task.SimpleTask;
import com.welnetra.master.memboost.model.ProcessRecord;

import java.util.List;

class ActivityKillTask extends SimpleTask {

    final ActivityKiller killer;
    private ActivityManager activityManager;

    ActivityKillTask(ActivityKiller killer) {
        this.killer = killer;
    }

    @Override
    protected Object doInBackground(Object param) {
        // param is the process list that ActivityKiller passed to execute.
        return killInBackground((List<ProcessRecord>) param);
    }

    @Override
    protected void onProgressUpdate(Object progress) {
        notifyKilled((ProcessRecord) progress);
    }

    @Override
    protected void onPreExecute() {
        if (killer.listener != null) {
            killer.listener.onStart();
        }
        // killInBackground uses this field, so it has to be set here, before the background step
        // runs.
        activityManager = AppContext.getActivityManager();
    }

    @Override
    protected void onPostExecute(Object result) {
        if (killer.listener != null) {
            killer.listener.onFinish();
        }
    }

    /**
     * 后台清理
     */
    protected Object killInBackground(List<ProcessRecord> processes) {
        for (ProcessRecord record : processes) {
            // Cancellation is checked before each process, so the process being handled when
            // cancel arrives is still killed.
            if (isCancelled()) {
                break;
            }
            // Progress is published before the kill call, so onKilled reports a process that is
            // about to be killed.
            publishProgress(record);
            String processName = record.getName();
            activityManager.killBackgroundProcesses(processName);
        }
        return null;
    }

    /**
     * 通知进程清理
     *
     * @param killed process being killed
     */
    protected void notifyKilled(ProcessRecord killed) {
        if (killer.listener != null) {
            killer.listener.onKilled(killed);
        }
    }
}
