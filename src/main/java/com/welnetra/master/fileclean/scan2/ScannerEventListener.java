/*
 * Translates native scanner events for a FileScanTask. Event 1 looks up the scan rule by the
 * reported rule id (key 1). It then re-dispatches task event 1 with task type 1, the rule id, the
 * rule's tag id, the package name, the paths and the found file list (key 2). These use the keys
 * that ResidualScanListener reads. Event 2 detaches this listener, drops the scanner and runs the
 * stop steps from step 5.
 */
package com.welnetra.master.fileclean.scan2;

import com.welnetra.base.Asserts;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.master.fileclean.jni.ScanRule;

import java.util.Collection;

class ScannerEventListener implements ObjectListener {
    final FileScanTask task;

    ScannerEventListener(FileScanTask scantask) {
        task = scantask;
    }

    @Override
    public void onEvent(Object sender, int event, PooledIntMap data) {
        switch (event) {
            case 1:
                long ruleId = ((Long) data.get(1));
                ScanRule item = ScanTaskBase.findItem(task.items, ruleId);
                // The rule id must match an item collected for this task, because the tag id is
                // read from that item.
                Asserts.checkArgument(item != null);
                long tagId = item.getRule().getTagId();
                Collection<String> list = (Collection<String>) data.get(2);
                PooledIntMap payload = PooledIntMap.obtain()
                        .put(13, 1)
                        .put(5, Long.valueOf(ruleId))
                        .put(6, Long.valueOf(tagId))
                        .put(0, item.getPkgName())
                        .put(7, item.getPaths())
                        .put(12, list);
                task.dispatch(1, payload);
                // The payload is recycled right after dispatch, so receivers may read it only
                // during the call.
                payload.recycle();
                break;
            case 2:
                if (task.scanner != null) {
                    task.scanner.getReporter().removeListener(this);
                    task.scanner = null;
                }
                task.state = 5;
                task.runState(0);
                break;
            default:
                break;
        }
    }
}
