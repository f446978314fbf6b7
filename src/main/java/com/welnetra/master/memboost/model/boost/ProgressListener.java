/*
 * Receives the root level for a waiting BoostJob, stores it as the kill target type and resumes
 * the job directly at STATE_KILL_APPS, skipping awaitTarget.
 */
package com.welnetra.master.memboost.model.boost;

import com.welnetra.master.base.root.RootLevelListener;

class ProgressListener implements RootLevelListener {

    final BoostJob job;

    ProgressListener(BoostJob job) {
        this.job = job;
    }

    @Override
    public void onLevel(int level) {
        job.targetType = level;
        job.state = BoostJob.STATE_KILL_APPS;
        job.runStates(0);
    }

}
