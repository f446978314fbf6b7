/*
 * Runs the package cache scan as a state machine and collects the packages that have a non-empty
 * cache into cacheEntries. requestScan, requestClean and cancelScan start or cancel a
 * PackageCacheScanTask depending on state. resultListener reacts to the task's events, again
 * depending on state, by storing entries and dispatching EVENT_UPDATE and EVENT_SCAN_DONE to the
 * result listeners. Every new scan goes through startCacheScan, which clears the entries and waits
 * for the clean whitelist when it is not dirty. App state changes, registered in the constructor,
 * start an automatic scan or cancel the running one.
 */
package com.welnetra.master.fileclean.model.cache;

import com.welnetra.base.Asserts;
import com.welnetra.base.Logger;
import com.welnetra.base.MainThread;
import com.welnetra.base.app.App;
import com.welnetra.base.app.StateListener;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.base.d.model.Subscriber;
import com.welnetra.data.ObservableBase;
import com.welnetra.master.memboost.model.applist.CleanWhiteList;
import com.welnetra.master.utils.ScanSettings;

import java.util.ArrayList;

/**
 * A data model for the system cache scan.
 */
public class SystemCacheModel extends ObservableBase {
    static final String TAG = SystemCacheModel.class.getSimpleName();

    /**
     * No package scan is running.
     */
    static final int STATE_UNKNOWN = 0;

    /**
     * Package scanning is in progress.
     */
    static final int STATE_SCANNING = 1;

    /**
     * Package scanning is finished.
     */
    static final int STATE_FINISHED = 2;

    /**
     * Package scanning is cancelled and waits for the task to report it.
     */
    static final int STATE_CANCELLED = 3;

    /**
     * Package scanning was cancelled by a clean request; a new full scan starts once the cancellation is reported.
     */
    final static int STATE_ACTION = 4;

    /**
     * Current STATE_ value; it starts at 0, which is STATE_UNKNOWN, and changes only through
     * setState.
     */
    int state;

    /**
     * Events fired by the scan task.
     */
    static final int SCAN_ONE = 1;
    static final int SCAN_DONE = 2;
    static final int SCAN_CANCELLED = 3;
    static final int SCAN_PROGRESS = 4;

    /**
     * Keys of the event data.
     */
    static final int KEY_PACKAGE = 0;
    static final int KEY_NAME = 1;
    static final int KEY_SIZE = 3;

    /**
     * Events dispatched to the result listeners.
     */
    static final int EVENT_UPDATE = 1;
    static final int EVENT_SCAN_DONE = 2;

    /**
     * Task of the current scan; set to null when a scan finishes or its cancel is reported, and
     * replaced each time startCacheScan runs.
     */
    PackageCacheScanTask cacheTask;
    /**
     * Filled from SCAN_ONE events and cleared when each scan starts; getCacheEntries returns this
     * same list, so callers see it change while a scan runs.
     */
    ArrayList<CacheEntry> cacheEntries = new ArrayList<CacheEntry>();
    /**
     * Whether the whitelist load listener has been registered.
     */
    private boolean listenerRegistered = false;

    /**
     * Runs the current task when the whitelist tracker fires, unless the task is null or already
     * cancelled by then, so a scan cancelled while waiting never starts.
     */
    private Subscriber taskCallback = new Subscriber() {
        @Override
        public void onEvent() {
            if (cacheTask != null && !cacheTask.isCancelled()) {
                cacheTask.execute();
            }
        }
    };

    private StateListener appStateListener = new StateListener() {
        @Override
        public void onStateChanged(int stateType) {
            switch (stateType) {
                // For state type 3, an automatic scan is requested 1.5 s later unless auto
                // scanning is disabled; requestScan(true) starts it only while the model is in
                // STATE_UNKNOWN.
                case 3:
                    if (!ScanSettings.isAutoScanDisabled()) {
                        MainThread.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestScan(true);
                            }
                        }, 1500);
                    }
                    break;
                // State type 5 cancels a running scan.
                case 5:
                    cancelScan();
                    break;
            }
        }
    };

    /**
     * Each event is handled only in the states listed under it and ignored in any other state, so
     * progress arriving while a cancel is pending reaches neither the entries nor the listeners.
     */
    private final ObjectListener resultListener = new ObjectListener() {
        @Override
        public void onEvent(Object sender, int what, PooledIntMap data) {
            switch (what) {
                case SCAN_ONE:
                    switch (state) {
                        case STATE_SCANNING:
                            CacheEntry entry = new CacheEntry(SystemCacheModel.this);
                            entry.name = (String) data.get(KEY_NAME);
                            entry.packageName = (String) data.get(KEY_PACKAGE);
                            // A missing size counts as 0.
                            entry.size = data.getOrDefault(KEY_SIZE, Long.valueOf(0))
                                    .longValue();
                            cacheEntries.add(entry);
                            Logger.verbose(TAG, "get one system cache: " + entry.name + ", size " + entry.size);
                            break;
                    }
                    break;
                case SCAN_PROGRESS:
                    switch (state) {
                        case STATE_SCANNING:
                            dispatchEvent(EVENT_UPDATE, data);
                            break;
                    }
                    break;
                case SCAN_CANCELLED:
                    switch (state) {
                        case STATE_ACTION:
                            // cancelled by a clean request: start a full scan again.
                            startCacheScan(true);
                            // Set after startCacheScan, because that method does not change the
                            // state itself.
                            setState(STATE_SCANNING);
                            break;
                        case STATE_CANCELLED:
                            // A user cancel completes only here: the task is dropped and the model
                            // returns to STATE_UNKNOWN, so requestScan can start a scan again.
                            cacheTask = null;
                            setState(STATE_UNKNOWN);
                            break;
                    }
                    break;
                case SCAN_DONE:
                    switch (state) {
                        case STATE_SCANNING:
                            // Listeners hear of the end before the state becomes STATE_FINISHED; a
                            // failed scan also arrives as SCAN_DONE and ends the same way.
                            dispatchEvent(EVENT_SCAN_DONE, null);
                            cacheTask = null;
                            setState(STATE_FINISHED);
                            break;
                    }
                    break;
                default:
                    // Any other event code is treated as a programming error.
                    Asserts.checkArgument(false);
            }
        }
    };

    protected SystemCacheModel() {
        App.stateRegistry.getObservable().register(appStateListener);
    }

    private void setState(int state) {
        this.state = state;
    }

    public ArrayList<CacheEntry> getCacheEntries() {
        return cacheEntries;
    }

    /**
     * Starts a scan only from STATE_UNKNOWN. While a scan runs, a non-delayed request switches the
     * task to immediate pacing, and a delayed request never slows a running scan. In any other
     * state, including STATE_FINISHED, it does nothing, so a finished scan's entries stay until
     * requestClean starts a new scan.
     */
    public void requestScan(boolean delayed) {
        switch (state) {
            case STATE_UNKNOWN:
                startCacheScan(delayed);
                setState(STATE_SCANNING);
                break;
            case STATE_SCANNING:
                if (!delayed) cacheTask.setScanDelayed(delayed);
                break;
        }
    }

    /**
     * Ensures a fresh scan. A running scan is cancelled and then restarted once its cancel is
     * reported (STATE_ACTION), and a finished or idle model starts a scan at once. Nothing happens
     * while a cancel is already pending.
     */
    public void requestClean(boolean delayed) {
        switch (state) {
            case STATE_SCANNING:
                cacheTask.cancel();
                setState(STATE_ACTION);
                break;
            case STATE_FINISHED:
            case STATE_UNKNOWN:
                startCacheScan(delayed);
                setState(STATE_SCANNING);
                break;
        }
    }

    /**
     * Only a running scan is cancelled; the state stays STATE_CANCELLED until the task reports the
     * cancel.
     */
    public void cancelScan() {
        switch (state) {
            case STATE_SCANNING:
                cacheTask.cancel();
                setState(STATE_CANCELLED);
                break;
        }
    }

    /**
     * The listener is attached before the task can run, so no event is missed. A dirty whitelist
     * lets the task run at once. Otherwise the start is left to taskCallback, which is registered
     * with the tracker only on the first such call; later calls ask the whitelist to load instead.
     */
    final void startCacheScan(boolean delayed) {
        cacheEntries.clear();
        cacheTask = new PackageCacheScanTask();
        cacheTask.getReporter().addListener(resultListener);
        cacheTask.setScanDelayed(delayed);

        final Class<CleanWhiteList> clazz = CleanWhiteList.class;
        CleanWhiteList whiteList = InstanceCache.getInstance(clazz);
        if (!whiteList.isDirty()) {
            if (listenerRegistered) {
                whiteList.load();
            } else {
                whiteList.getTracker().addItem(taskCallback);
                listenerRegistered = true;
            }
        } else {
            cacheTask.execute();
        }
    }

    /**
     * A listener added after a finished scan receives EVENT_SCAN_DONE again, posted 10 ms later on
     * the main thread, and can then read getCacheEntries.
     */
    public void addResultListener(ObjectListener callback) {
        getObservers().addListener(callback);
        switch (state) {
            case STATE_FINISHED:
                MainThread.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dispatchEvent(EVENT_SCAN_DONE, null);
                    }
                }, 10);
                break;
        }
    }

    public void removeResultListener(ObjectListener callback) {
        getObservers().removeListener(callback);
    }
}
