/*
 * Waits for the scanner's completion event after a cancel. On event 2 it detaches itself, drops
 * the scanner and runs the stop steps from step 5 with status 2, unlike the status 0 used when a
 * scan ends by itself.
 */
package com.welnetra.master.fileclean.scan2;

import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectListener;

class StopEventListener implements ObjectListener {
    final FileScanTask task;

    StopEventListener(FileScanTask scantask) {
        task = scantask;
    }

    @Override
    public void onEvent(Object sender, int event, PooledIntMap data) {
        switch (event) {
            case 2:
                if (task.scanner != null) {
                    task.scanner.getReporter().removeListener(this);
                    task.scanner = null;
                }
                task.state = 5;
                task.runState(2);
                break;
            default:
                break;
        }
    }
}
