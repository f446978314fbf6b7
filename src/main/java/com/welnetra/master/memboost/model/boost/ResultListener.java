/*
 * Routes a ScanJob's events back to the BoostJob that started it. Event 2 carries the scan results
 * under key 3, event 3 means the scan was cancelled, and event 1 progress is ignored.
 */
package com.welnetra.master.memboost.model.boost;

import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.master.memboost.model.RunningAppInfoParcelable;

import java.util.ArrayList;

class ResultListener implements ObjectListener {

    final BoostJob job;

    ResultListener(BoostJob job) {
        this.job = job;
    }

    @Override
    public void onEvent(Object sender, int what, PooledIntMap trimmedMap) {
        switch (what) {
            case 2: {
                // Detaches and forgets the finished scan job before resuming the boost.
                job.scanJob.getDispatcher().clear();
                job.scanJob = null;
                ArrayList<RunningAppInfoParcelable> runningApps =
                        trimmedMap.getOrDefault(3, (ArrayList<RunningAppInfoParcelable>) null);
                if (runningApps != null){
                    // Copied because the event map is recycled once dispatch returns.
                    job.runningApps.addAll(runningApps);
                }
                // No running apps means nothing to kill, so the job finishes with message 0 and
                // fires event 2.
                job.state = job.runningApps.isEmpty() ? BoostJob.STATE_DONE : BoostJob.STATE_KILL_TARGET;
                job.runStates(0);
                break;
            }
            case 3: {
                job.scanJob.getDispatcher().clear();
                job.scanJob = null;
                job.state = BoostJob.STATE_DONE;
                // Message 2 makes the BoostJob fire its own cancel event 3.
                job.runStates(2);
                break;
            }
        }
    }
}
