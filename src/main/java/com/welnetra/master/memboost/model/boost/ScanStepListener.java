/*
 * Passes the root level from RootChecker to ScanJob.onStepDone, which decides from the job's state
 * whether to start scanning.
 */
package com.welnetra.master.memboost.model.boost;

import com.welnetra.master.base.root.RootLevelListener;

class ScanStepListener implements RootLevelListener {

    final ScanJob job;

    ScanStepListener(ScanJob job) {
        this.job = job;
    }

    @Override
    public void onLevel(int level) {
        job.onStepDone(level);
    }

}
