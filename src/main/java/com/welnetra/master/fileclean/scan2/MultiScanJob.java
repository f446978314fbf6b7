/*
 * Runs two scans per storage root as a state machine driven by advance. The job first waits for
 * the FileCleanModel app sync and loads the storage roots. It scans each root with the level-1 app
 * rules and then with the level-0 and level-1 global rules, and finally dispatches EVENT_DONE.
 * Each rule list is collected once on a background task (CollectTypeOneTask, then
 * CollectLargeTask) and reused for every later root. The scanner listeners, the collect tasks and
 * the sync listener resume the job by setting state and calling advance. They share scanner,
 * results, largeResults and pendingPaths with it.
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
import com.welnetra.master.fileclean.jni.attr.FileAttrs;
import com.welnetra.master.fileclean.model.FileCleanModel;

import java.util.ArrayList;
import java.util.Collection;

public class MultiScanJob extends ScanTaskBase {
    static final int STATE_NONE = 0;
    static final int STATE_INITIALIZE = 1;
    static final int STATE_AWAIT_MODEL = 2;
    static final int STATE_REQUEST_PERMISSION = 3;
    static final int STATE_LOAD_PATHS = 4;
    static final int STATE_COLLECT_FILE_TASK = 5;
    static final int STATE_SCAN_PATHS = 6;
    static final int STATE_FIND_LARGE = 7;
    static final int STATE_SCAN_LARGE = 8;
    static final int STATE_MARK_PATHS_DONE = 9;
    static final int STATE_MARK_DONE = 10;
    static final int STATE_CANCEL = 11;

    /**
     * RET_KEEP_STATE equals ADVANCE_DEFAULT (0), so a handler that returns synchronously satisfies
     * the next handler's ADVANCE_DEFAULT assertion.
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
    ArrayList<ScanRule> largeResults;
    int state;
    private RootLevelWorker worker;

    private final Subscriber readyListener = new Subscriber() {
        @Override
        public void onEvent() {
            // Once the app sync is reported, the job resumes at loading storage roots.
            state = STATE_LOAD_PATHS;
            advance(ADVANCE_DEFAULT);
        }
    };

    int resultCode = -1;

    private final RootLevelListener lockListener = new RootLevelListener() {
        @Override
        public void onLevel(int level) {
            resultCode = level;
            Asserts.checkState(resultCode != -1);
            // Unlike FileScanJob, this listener does not check running before re-entering advance.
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
                    // Found events from the first pass are looked up in results, the level-1 app
                    // rules, and carry RULES_TYPE_FILE, the package name and the rule's paths.
                    final ScanRule item = findItem(results, ruleId);
                    Asserts.checkArgument(item != null);

                    final long tagId = item.getRule().getTagId();
                    final Collection attrList = (Collection) data.get(SCAN_ARG_FILES);
                    final PooledIntMap arguments = PooledIntMap.obtain()
                            .put(ARG_TYPE, RULES_TYPE_FILE)
                            .put(ARG_RULE_ID, ruleId)
                            .put(ARG_TAG_ID, tagId)
                            .put(ARG_PKG_NAME, item.getPkgName())
                            .put(ARG_PKG_ALIAS, item.getPaths())
                            .put(ARG_RULE_PATH_LIST, attrList);
                    dispatch(EVENT_FIND, arguments);
                    arguments.recycle();
                    break;
                }
                case SCAN_EVENT_DONE: {
                    if (scanner != null) {
                        scanner.getReporter().removeListener(this);
                        scanner = null;
                    }
                    // The end of the first pass on a root leads to the large-rule pass on the same
                    // root, not to onPathsDone.
                    state = STATE_FIND_LARGE;
                    advance(ADVANCE_DEFAULT);
                    break;
                }
            }
        }
    };

    private final ObjectListener largeScanListener = new ObjectListener() {
        @Override
        public void onEvent(Object target, int which, PooledIntMap data) {
            switch (which) {
                case SCAN_EVENT_FOUND: {
                    final long ruleId = (Long) data.get(SCAN_ARG_RULE_ID);
                    // Found events from the second pass are looked up in largeResults. Their type
                    // comes from the rule's result through FileAttrs.toFileAttrType, and no
                    // package name or alias is sent.
                    final ScanRule item = findItem(largeResults, ruleId);
                    Asserts.checkArgument(item != null);

                    final long tagId = item.getRule().getTagId();
                    final Collection attrList = (Collection) data.get(SCAN_ARG_FILES);
                    final int attrType = FileAttrs.toFileAttrType(item.getRule().getResult());
                    final PooledIntMap arguments = PooledIntMap.obtain()
                            .put(ARG_TYPE, attrType)
                            .put(ARG_RULE_ID, ruleId)
                            .put(ARG_TAG_ID, tagId)
                            .put(ARG_RULE_PATH_LIST, attrList);
                    dispatch(EVENT_FIND, arguments);
                    // Recycled right after dispatch, so job listeners must read the map within the
                    // callback.
                    arguments.recycle();
                    break;
                }
                case SCAN_EVENT_DONE: {
                    if (scanner != null) {
                        scanner.getReporter().removeListener(this);
                        scanner = null;
                    }
                    // Only the end of the second pass completes a root and removes it from
                    // pendingPaths.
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
                        // cancelScan cleared the reporter before adding this listener, so this
                        // clear removes the cancel listener too. The listener serves a cancel
                        // during either pass.
                        scanner.getReporter().clear();
                        scanner = null;
                    }
                    state = STATE_MARK_PATHS_DONE;
                    // ADVANCE_CANCEL makes onPathsDone drop every remaining root, leading to
                    // finish.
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
        // Each pass takes the pending state and resets it to STATE_NONE, so the loop continues
        // only if the handler sets a new state and does not return RET_ASYNCHRONOUS. Example:
        // after collectLarge starts its task it returns 1 and the loop exits; the task later sets
        // STATE_SCAN_LARGE and calls advance(0).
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
                case STATE_FIND_LARGE: {
                    Asserts.checkState(result == ADVANCE_DEFAULT);
                    result = collectLarge();
                    break;
                }
                case STATE_SCAN_LARGE: {
                    Asserts.checkState(result == ADVANCE_DEFAULT);
                    result = scanLarge();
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
        // Both the synced branch and readyListener continue at STATE_LOAD_PATHS.
        if (!model.isAppSynced()) {
            model.getAppSyncSource().addListener(readyListener);
            return RET_ASYNCHRONOUS;
        } else {
            state = STATE_LOAD_PATHS;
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
        // With no storage roots the job finishes at once with code 0.
        state = pendingPaths.isEmpty() ? STATE_MARK_DONE : STATE_COLLECT_FILE_TASK;
        return RET_KEEP_STATE;
    }

    private int collectPaths() {
        // Rules are collected on the first root only; later roots reuse results and go straight to
        // scanning.
        if (results == null) {
            results = new ArrayList<>();
            new CollectTypeOneTask(this).execute();
            return RET_ASYNCHRONOUS;
        } else {
            state = STATE_SCAN_PATHS;
            return RET_KEEP_STATE;
        }
    }

    private int scanPaths() {
        Asserts.checkState(scanner == null);
        scanner = new FileScanner(pendingPaths.get(0));
        scanner.getReporter().addListener(scanListener);
        // A scan that does not start still leads on to the large-rule pass for the same root.
        if (!scanner.scan(model.getTimestamp(), results)) {
            scanner.getReporter().removeListener(scanListener);
            scanner = null;
            state = STATE_FIND_LARGE;
            return RET_KEEP_STATE;
        } else {
            return RET_ASYNCHRONOUS;
        }
    }

    private int collectLarge() {
        // Like collectPaths, this builds largeResults once and reuses it for every later root.
        if (largeResults == null) {
            largeResults = new ArrayList<>();
            new CollectLargeTask(this).execute();
            return RET_ASYNCHRONOUS;
        } else {
            state = STATE_SCAN_LARGE;
            return RET_KEEP_STATE;
        }
    }

    private int scanLarge() {
        Asserts.checkState(scanner == null);
        // Both passes scan the same root, the head of pendingPaths, which stays in place until
        // onPathsDone.
        scanner = new FileScanner(pendingPaths.get(0));
        scanner.getReporter().addListener(largeScanListener);
        // A large scan that does not start counts as a finished root with code 0.
        if (!scanner.scan(model.getTimestamp(), largeResults)) {
            scanner.getReporter().removeListener(largeScanListener);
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
        // Example: with roots A and B, finishing A leaves only B, and the state goes back to
        // STATE_COLLECT_FILE_TASK, which runs both passes on B with the cached rule lists.
        state = pendingPaths.isEmpty() ? STATE_MARK_DONE : STATE_COLLECT_FILE_TASK;
        return param;
    }

    private int finish(final int param) {
        running = false;

        if (scanner != null) {
            scanner.getReporter().clear();
            scanner = null;
        }
        // Only the default, fail and cancel codes are valid here; any other value fails the state
        // assertion.
        switch (param) {
            case ADVANCE_DEFAULT:
            case ADVANCE_FAIL:
            case ADVANCE_CANCEL: {
                break;
            }
            default: {
                Asserts.checkState(false);
                break;
            }
        }

        // EVENT_DONE is dispatched on every ending, and only the returned code tells success,
        // failure and cancel apart.
        dispatch(EVENT_DONE);
        return param;
    }

    private int cancelScan() {
        // With a scan in flight, the reporter is stripped of whichever pass listener it had and
        // the job waits for cancelListener. Without one, the job moves straight to
        // STATE_MARK_PATHS_DONE with ADVANCE_CANCEL, which clears the roots and finishes.
        if (scanner != null) {
            scanner.getReporter().clear();
            scanner.getReporter().addListener(cancelListener);
            scanner.cancel();
            return RET_ASYNCHRONOUS;
        } else {
            state = STATE_MARK_PATHS_DONE;
            return ADVANCE_CANCEL;
        }
    }
}
