/*
 * When the model sync source signals, resumes its scan task at step 3, the rule-collection step,
 * with status 0.
 */
package com.welnetra.master.fileclean.scan2;

import com.welnetra.base.d.model.Subscriber;

class ModelReadyListener implements Subscriber {
    final FileScanTask task;

    ModelReadyListener(FileScanTask scantask) {
        task = scantask;
    }

    @Override
    public void onEvent() {
        task.state = 3;
        task.runState(0);
    }
}
