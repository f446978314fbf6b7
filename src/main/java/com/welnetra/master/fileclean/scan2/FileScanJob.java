/*
 * Runs a file-rule scan over every storage root as a state machine driven by advance. start sets
 * STATE_INITIALIZE, and the job then waits for the FileCleanModel app sync and obtains a root
 * level. It loads the storage roots, collects the level-0 rules once on a background task, then
 * scans one root at a time with a FileScanner. The scanner's found events are re-dispatched as
 * EVENT_FIND, and EVENT_DONE follows the last root. Asynchronous callbacks (sync listener,
 * root-level listener, collect task, scanner reporter) set the next state and re-enter advance,
 * sharing state, scanner, results and pendingPaths with it.
 */
package com.welnetra.master.fileclean.scan2;

import com.welnetra.base.Asserts;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.base.d.model.Subscriber;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.util.StorageUtil;
import com.welnetra.master.base.root.RootLevelListener;
import com.welnetra.master.base.state.RootLevelWorker;
import com.welnetra.master.fileclean.jni.FileScanner;
import com.welnetra.master.fileclean.jni.ScanRule;
import com.welnetra.master.fileclean.model.FileCleanModel;

import java.util.ArrayList;
import java.util.Collection;

public class FileScanJob extends ScanTaskBase {
    static final int STATE_NONE = 0;
    static final int STATE_INITIALIZE = 1;
    static final int STATE_AWAIT_MODEL = 2;
    static final int STATE_REQUEST_PERMISSION = 3;
    static final int STATE_LOAD_PATHS = 4;
    static final int STATE_COLLECT_FILE_TASK = 5;
    static final int STATE_SCAN_PATHS = 6;
    static final int STATE_MARK_PATHS_DONE = 7;
    static final int STATE_MARK_DONE = 8;
    static final int STATE_CANCEL = 9;

    /**
     * RET_KEEP_STATE shares the value 0 with ADVANCE_DEFAULT. A handler that finishes
     * synchronously therefore hands the next handler a result that passes its ADVANCE_DEFAULT
     * assertion.
     */
    static final int RET_KEEP_STATE = 0;
    static final int RET_ASYNCHRONOUS = 1;

    static final int ADVANCE_FAIL = -1;
    static final int ADVANCE_DEFAULT = 0;
    static final int ADVANCE_CANCEL = 2;

    private static final int EVENT_FIND = 1;
    private static final int EVENT_DONE = 2;

    private static final int SCAN_EVENT_FOUND = 1;
    private static final int SCAN_EVENT_DONE = 2;
    private static final int SCAN_ARG_RULE_ID = 1;
    private static final int SCAN_ARG_FILES = 2;

    private static final int ARG_PKG_NAME = 0;
    private static final int ARG_RULE_ID = 5;
    private static final int ARG_TAG_ID = 6;
    private static final int ARG_PKG_ALIAS = 7;
    private static final int ARG_RULE_PATH_LIST = 12;
    private static final int ARG_TYPE = 13;

    private static final int RULES_TYPE_FILE = 1;

    FileCleanModel model;
    FileScanner scanner;
    boolean running;
    ArrayList<ScanRule> results;
    int state;
    private RootLevelWorker worker;

    private final Subscriber readyListener = new Subscriber() {
        @Override
        public void onEvent() {
            state = STATE_AWAIT_MODEL;
            advance(ADVANCE_DEFAULT);
        }
    };

    /**
     * Holds the last root level reported; -1 means none has been reported yet, and a later run
     * reuses a stored value without starting the worker again.
     */
    int resultCode = -1;

    private final RootLevelListener lockListener = new RootLevelListener() {
        @Override
        public void onLevel(int level) {
            resultCode = level;
            Asserts.checkState(resultCode != -1);
            // A level that arrives after finish has cleared running is only recorded and does not
            // restart the scan.
            if (!running) {
                return;
            }
            state = STATE_LOAD_PATHS;
            advance(ADVANCE_DEFAULT);
        }
    };

    private ArrayList<String> pendingPaths = new ArrayList<>();
    private final ObjectListener scanListener = new ObjectListener() {
        @Override
        public void onEvent(Object target, int which, PooledIntMap data) {
            switch (which) {
                case SCAN_EVENT_FOUND: {
                    final long ruleId = (Long) data.get(SCAN_ARG_RULE_ID);
                    // findItem receives results and the rule id from the scanner; a null item
                    // fails the argument assertion.
                    final ScanRule item = findItem(results, ruleId);
                    Asserts.checkArgument(item != null);

                    final long tagId = item.getRule().getTagId();
                    final Collection attrList = (Collection) data.get(SCAN_ARG_FILES);
                    // Each find is forwarded with RULES_TYPE_FILE as its type, and the rule's
                    // paths are carried under ARG_PKG_ALIAS.
                    final PooledIntMap arguments = PooledIntMap.obtain()
                            .put(ARG_TYPE, RULES_TYPE_FILE)
                            .put(ARG_RULE_ID, ruleId)
                            .put(ARG_TAG_ID, tagId)
                            .put(ARG_PKG_NAME, item.getPkgName())
                            .put(ARG_PKG_ALIAS, item.getPaths())
                            .put(ARG_RULE_PATH_LIST, attrList);
                    dispatch(EVENT_FIND, arguments);
                    // Recycled right after dispatch, so job listeners must read it within the
                    // callback.
                    arguments.recycle();
                    break;
                }
                case SCAN_EVENT_DONE: {
                    if (scanner != null) {
                        scanner.getReporter().removeListener(this);
                        scanner = null;
                    }
                    // A finished root goes through onPathsDone with ADVANCE_DEFAULT, which removes
                    // it from pendingPaths.
                    state = STATE_MARK_PATHS_DONE;
                    advance(ADVANCE_DEFAULT);
                    break;
                }
            }
        }
    };

    private final ObjectListener cancelListener = new ObjectListener() {
        @Override
        public void onEvent(Object target, int which, PooledIntMap data) {
            switch (which) {
                case SCAN_EVENT_DONE: {
                    if (scanner != null) {
                        // cancelScan cleared the reporter before adding this listener, so clearing
                        // again here drops the cancel listener as well.
                        scanner.getReporter().clear();
                        scanner = null;
                    }
                    state = STATE_MARK_PATHS_DONE;
                    // ADVANCE_CANCEL makes onPathsDone drop every remaining root, so the job goes
                    // straight to finish.
                    advance(ADVANCE_CANCEL);
                    break;
                }
            }
        }
    };

    // for external
    @Override
    public void start() {
        if (running) {
            Asserts.checkStateWithMessage(false, "Duplicate start");
        } else {
            state = STATE_INITIALIZE;
            advance(ADVANCE_DEFAULT);
        }
    }

    // for external
    @Override
    public void stop() {
        if (!running) {
            Asserts.checkStateWithMessage(false, "start a job before cancel");
        } else {
            state = STATE_CANCEL;
            advance(ADVANCE_DEFAULT);
        }
    }

    // external
    @Override
    public boolean isRunning() {
        return running;
    }

    // internal: runs state handlers until one goes asynchronous or no next state is set
    final int advance(final int param) {
        // Each pass takes the pending state and resets it to STATE_NONE first, so a handler must
        // set a new state for the loop to go on. The loop stops when a handler returns
        // RET_ASYNCHRONOUS, leaving a callback to resume it, or sets no state. Example: a collect
        // failure enters with -1 and state STATE_MARK_DONE; finish(-1) sets no state, so the loop
        // exits and returns -1.
        int result = param;
        do {
            final int next = state;
            state = STATE_NONE;
            switch (next) {
                case STATE_INITIALIZE: {
                    Asserts.checkState(result == ADVANCE_DEFAULT);
                    result = initialize();
                    break;
                }
                case STATE_AWAIT_MODEL: {
                    Asserts.checkState(result == ADVANCE_DEFAULT);
                    result = awaitModel();
                    break;
                }
                case STATE_REQUEST_PERMISSION: {
                    Asserts.checkState(result == ADVANCE_DEFAULT);
                    result = acquireLock();
                    break;
                }
                case STATE_LOAD_PATHS: {
                    Asserts.checkState(result == ADVANCE_DEFAULT);
                    result = loadPaths();
                    break;
                }
                case STATE_COLLECT_FILE_TASK: {
                    Asserts.checkState(result == ADVANCE_DEFAULT);
                    result = collectPaths();
                    break;
                }
                case STATE_SCAN_PATHS: {
                    Asserts.checkState(result == ADVANCE_DEFAULT);
                    result = scanPaths();
                    break;
                }
                case STATE_MARK_PATHS_DONE: {
                    result = onPathsDone(result);
                    break;
                }
                case STATE_MARK_DONE: {
                    result = finish(result);
                    break;
                }
                case STATE_CANCEL: {
                    Asserts.checkState(result == ADVANCE_DEFAULT);
                    result = cancelScan();
                    break;
                }
                default: {
                    Asserts.checkArgument(false);
                    break;
                }
            }
        } while (result != RET_ASYNCHRONOUS && state != STATE_NONE);
        return result;
    }

    private int initialize() {
        running = true;
        scanner = null;

        state = STATE_AWAIT_MODEL;
        return RET_KEEP_STATE;
    }

    private int awaitModel() {
        if (model == null) {
            model = InstanceCache.getInstance(FileCleanModel.class);
        }
        // While the model is not yet synced, readyListener re-enters at STATE_AWAIT_MODEL to check
        // again rather than moving on directly.
        if (!model.isAppSynced()) {
            model.getAppSyncSource().addListener(readyListener);
            return RET_ASYNCHRONOUS;
        } else {
            state = STATE_REQUEST_PERMISSION;
            return RET_KEEP_STATE;
        }
    }

    private int acquireLock() {
        if (resultCode != -1) {
            state = STATE_LOAD_PATHS;
            return RET_KEEP_STATE;
        } else {
            if (worker == null) {
                worker = new RootLevelWorker(lockListener);
            }
            worker.start();
            return RET_ASYNCHRONOUS;
        }
    }

    private int loadPaths() {
        pendingPaths.clear();
        pendingPaths.addAll(StorageUtil.getStoragePaths());
        // With no storage roots, the job finishes at once without collecting rules.
        state = pendingPaths.isEmpty() ? STATE_MARK_DONE : STATE_COLLECT_FILE_TASK;
        return RET_KEEP_STATE;
    }

    private int collectPaths() {
        // Rules are collected only on the first root; later roots come back through this state and
        // go straight to scanning with the same results.
        if (results == null) {
            results = new ArrayList<>();
            new CollectPathsTask(this).execute();
            return RET_ASYNCHRONOUS;
        } else {
            state = STATE_SCAN_PATHS;
            return RET_KEEP_STATE;
        }
    }

    private int scanPaths() {
        Asserts.checkState(scanner == null);
        // The scan always works on the head of pendingPaths, and onPathsDone removes that head
        // once the root is done.
        scanner = new FileScanner(pendingPaths.get(0));
        scanner.getReporter().addListener(scanListener);
        // When scan returns false, the root counts as done with code 0, so onPathsDone removes it
        // and the next root is tried.
        if (!scanner.scan(model.getTimestamp(), results)) {
            scanner.getReporter().removeListener(scanListener);
            scanner = null;
            state = STATE_MARK_PATHS_DONE;
            return RET_KEEP_STATE;
        } else {
            return RET_ASYNCHRONOUS;
        }
    }

    private int onPathsDone(final int param) {
        switch (param) {
            case ADVANCE_DEFAULT: {
                // Example: with roots A and B, finishing A leaves only B, and the state returns to
                // STATE_COLLECT_FILE_TASK, which skips straight to scanning B.
                pendingPaths.remove(0);
                break;
            }
            case ADVANCE_FAIL:
            case ADVANCE_CANCEL: {
                pendingPaths.clear();
                break;
            }
            default: {
                Asserts.checkArgument(false);
                break;
            }
        }
        state = pendingPaths.isEmpty() ? STATE_MARK_DONE : STATE_COLLECT_FILE_TASK;
        return param;
    }

    private int finish(final int param) {
        running = false;

        if (scanner != null) {
            scanner.getReporter().clear();
            scanner = null;
        }
        // EVENT_DONE is dispatched for success, failure and cancel alike; the returned code is the
        // only thing that tells them apart.
        dispatch(EVENT_DONE);
        return param;
    }

    private int cancelScan() {
        // With a scan in flight, the reporter is stripped of scanListener and the job waits for
        // cancelListener; no state is set, so advance returns. Without one, the job moves to
        // STATE_MARK_PATHS_DONE, where ADVANCE_CANCEL clears the roots and leads to finish in the
        // same advance call.
        if (scanner != null) {
            scanner.getReporter().clear();
            scanner.getReporter().addListener(cancelListener);
            scanner.cancel();
        } else {
            state = STATE_MARK_PATHS_DONE;
        }
        return ADVANCE_CANCEL;
    }
}
