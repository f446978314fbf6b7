/*
 * When the subscribed source signals completion, the clean controller resumes at step 5 with
 * status 0.
 */
package com.welnetra.master.fileclean.clean;

import com.welnetra.base.d.model.Subscriber;

class DeepScanFinishListener implements Subscriber {
    final StandardCleanController controller;

    DeepScanFinishListener(StandardCleanController controller2) {
        controller = controller2;
    }

    @Override
    public void onEvent() {
        controller.step = 5;
        controller.runState(0);
    }
}
