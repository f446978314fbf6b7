/*
 * Resumes a BoostJob once its killer reports through onStart, ending the run at STATE_DONE with
 * message 2 if the job was cancelled and 0 otherwise; the other two callbacks do nothing.
 */
package com.welnetra.master.memboost.model.boost;

import com.welnetra.master.memboost.model.ProcessRecord;
import com.welnetra.master.memboost.utils.killer.KillCallback;

class KillerListener implements KillCallback {

    final BoostJob job;

    KillerListener(BoostJob job) {
        this.job = job;
    }

    @Override
    public void onStart() {
        job.killer = null;
        job.state = BoostJob.STATE_DONE;
        job.runStates(job.cancelled ? 2 : 0);
    }

    @Override
    public void onKilled(ProcessRecord process) {

    }

    @Override
    public void onFinish() {

    }

}
