/*
 * Runs when the joined list trackers signal. A pending scan continues with the protected set and
 * the root check, while a scan stopped in the meantime fires cancel event 3 and returns to
 * STATE_INITIAL. Other states are left alone.
 */
package com.welnetra.master.memboost.model.boost;

import com.welnetra.base.d.model.Subscriber;

class ScanStateListener implements Subscriber {

    final ScanJob job;

    ScanStateListener(ScanJob job) {
        this.job = job;
    }

    @Override
    public void onEvent() {
        switch (job.state) {
            case ScanJob.STATE_BEGIN:
                job.collectProtected();
                job.registerCallback();
                job.setState(ScanJob.STATE_ROOT_REQUESTED);
                break;
            case ScanJob.STATE_STOPPED:
            case ScanJob.STATE_CANCELLED:
                job.dispatch(3);
                job.setState(ScanJob.STATE_INITIAL);
                break;
        }
    }

}
