/*
 * Drives one scan for a package name as a step machine. start sets step 1, which marks the task
 * running; step 2 waits for the clean model to sync, step 3 collects rules through a background
 * task, and step 4 starts the native scanner. Listeners for model sync, scanner events and
 * cancellation set the next step and call runState again, so the steps resume from callbacks
 * instead of blocking. stop sets step 7, which either cancels a live scanner or goes straight to
 * steps 5 and 6. Those clear the running flag, detach the scanner and dispatch event 2.
 */
package com.welnetra.master.fileclean.scan2;

import com.welnetra.base.Asserts;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.base.d.model.Subscriber;
import com.welnetra.master.fileclean.jni.FileScanner;
import com.welnetra.master.fileclean.jni.ScanRule;
import com.welnetra.master.fileclean.model.FileCleanModel;

import java.util.ArrayList;

public class FileScanTask extends ScanTaskBase {
    /**
     * The listener objects are created once per task, so adding and removing them always refers to
     * the same instances.
     */
    private final Subscriber finishListener = new ModelReadyListener(this);
    FileCleanModel model;

    private final ObjectListener scanListener = new ScannerEventListener(this);
    FileScanner scanner;
    private final ObjectListener stopListener = new StopEventListener(this);
    final String name;
    /**
     * This stays null until step 3 first runs. Once filled it is kept, so a restarted task skips
     * rule collection.
     */
    ArrayList<ScanRule> items;
    boolean running;
    /**
     * Holds the next step to run, with 0 meaning no step is pending.
     */
    int state;

    public FileScanTask(String value) {
        name = value;
    }

    @Override
    public void start() {
        state = 1;
        runState(0);
    }

    @Override
    public void stop() {
        state = 7;
        runState(0);
    }

    @Override
    public boolean isRunning() {return running;}

    // Runs the steps until one waits (returns 1) or no next step is set.
    final int runState(int status) {
        do {
            int s = state;
            // The step is cleared before it runs, so the loop stops unless the step sets a
            // successor.
            state = 0;
            switch (s) {
                case 1:
                    Asserts.checkState(status == 0);
                    status = begin();
                    break;
                case 2:
                    Asserts.checkState(status == 0);
                    status = waitForModel();
                    break;
                case 3:
                    Asserts.checkState(status == 0);
                    status = loadItems();
                    break;
                case 4:
                    Asserts.checkState(status == 0);
                    status = startScanner();
                    break;
                case 5:
                    status = beginStop(status);
                    break;
                case 6:
                    status = finishStop(status);
                    break;
                case 7:
                    Asserts.checkState(status == 0);
                    status = cancelScan();
                    break;
                default:
                    Asserts.checkArgument(false);
                    break;
            }
        } while (status != 1 && state != 0);
        return status;
    }

    private int begin() {
        running = true;
        scanner = null;
        state = 2;
        return 0;
    }

    private int waitForModel() {
        int res = 0;
        if (model == null) {
            model = InstanceCache.getInstance(FileCleanModel.class);
        }
        // An unsynced model makes the task register for the sync signal and return 1 to pause;
        // ModelReadyListener then resumes at step 3.
        if (!model.isSynced()) {
            model.getSyncSource().addListener(finishListener);
            res = 1;
        } else {
            state = 3;
        }
        return res;
    }

    private int loadItems() {
        int status = 0;
        if (items == null) {
            items = new ArrayList<>();
            (new CollectItemsTask(this)).execute();
            status = 1;
        } else {
            state = 4;
        }
        return status;
    }

    private int startScanner() {
        int status = 0;
        Asserts.checkState(scanner == null);
        scanner = new FileScanner();
        scanner.getReporter().addListener(scanListener);
        // A scan that fails to start goes to step 5 within the same loop; otherwise the task waits
        // for scanner event 2.
        if (!scanner.scan(model.getTimestamp(), items)) {
            state = 5;
        } else {
            status = 1;
        }
        return status;
    }

    private int beginStop(int status) {
        state = 6;
        return status;
    }

    private int finishStop(int status) {
        running = false;
        if (scanner != null) {
            scanner.getReporter().clear();
            scanner = null;
        }
        // Event 2 tells subscribers that the task has finished, and it carries no map.
        dispatch(2);
        return status;
    }

    private int cancelScan() {
        int status = 0;
        if (scanner != null) {
            scanner.getReporter().clear();
            scanner.getReporter().addListener(stopListener);
            // The reporter's listeners are replaced with the stop listener before cancelling, so
            // the completion event after a cancel reaches StopEventListener and not
            // ScannerEventListener.
            scanner.cancel();
            status = 2;
        } else {
            state = 5;
        }
        return status;
    }
}
