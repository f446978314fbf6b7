/*
 * Scans running apps for a boost in several asynchronous steps tracked by state. start first
 * waits, if needed, on the whitelist, ignore list and system app list trackers
 * (ScanStateListener), then asks RootChecker for a root level (ScanStepListener). Levels 1 to 3
 * start a ProcessCollector, and level 3 selects the force-stop path. Progress goes out as event 1
 * with the package name and running freedBytes; the end comes as event 2 with the results, or
 * event 3 when stopped. stop moves each waiting state to a stopped variant that the pending
 * callback turns into event 3 and STATE_INITIAL.
 */
package com.welnetra.master.memboost.model.boost;

import android.text.TextUtils;

import com.welnetra.base.AppContext;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.JoinedEventSource;
import com.welnetra.base.d.model.Signal;
import com.welnetra.base.d.model.Subscriber;
import com.welnetra.master.base.root.RootChecker;
import com.welnetra.master.memboost.model.ProcessRecord;
import com.welnetra.master.memboost.model.RunningAppInfoParcelable;
import com.welnetra.master.memboost.model.applist.IgnoreList;
import com.welnetra.master.memboost.model.applist.SystemAppsData;
import com.welnetra.master.memboost.model.applist.SystemAppsList;
import com.welnetra.master.memboost.model.applist.WhiteList;
import com.welnetra.master.memboost.utils.LauncherUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ScanJob extends JobBase {

    static final int STATE_INITIAL = 0;
    static final int STATE_BEGIN = 1;
    static final int STATE_STOPPED = 2;
    static final int STATE_ROOT_REQUESTED = 3;
    static final int STATE_TRIMMED = 5;
    static final int STATE_SCANNING = 6;
    static final int STATE_CANCELLED = 7;
    static final int STATE_COMPLETE = 8;

    private ProcessCollector scanner;
    /**
     * True when the root level was 3. ProcessCollector then waits for a pid list before scanning.
     */
    boolean forceStop;
    /**
     * Packages the collector never counts. The set is filled once by collectProtected.
     */
    final HashSet<String> protectedPackages = new HashSet<>();
    private final Subscriber scanListener = new ScanStateListener(this);

    int state = STATE_INITIAL;
    /**
     * Estimated bytes to free. ProcessCollector updates it as it finds processes and recomputes it
     * in buildResults.
     */
    long freedBytes;

    @Override
    public void start() {
        // Only idle or finished states start a new scan, and STATE_STOPPED resumes the pending
        // wait. A start in any other state does nothing.
        switch (state) {
            case STATE_INITIAL:
            case STATE_TRIMMED:
            case STATE_COMPLETE:
                freedBytes = 0;
                // When a tracker join was set up, the scan waits in STATE_BEGIN for
                // ScanStateListener; otherwise the root check starts right away.
                if (requestPermissions()) {
                    setState(STATE_BEGIN);
                } else {
                    registerCallback();
                    setState(STATE_ROOT_REQUESTED);
                }
                break;
            case STATE_STOPPED:
                setState(STATE_BEGIN);
                break;
        }
    }

    @Override
    public void stop() {
        // Each waiting state moves to a stopped state that its pending callback turns into event
        // 3. Other states ignore stop.
        switch (state) {
            case STATE_BEGIN:
                setState(STATE_STOPPED);
                break;
            case STATE_ROOT_REQUESTED:
                setState(STATE_TRIMMED);
                break;
            case STATE_SCANNING:
                if (scanner != null) {
                    scanner.cancel();
                }
                // sendResults later sees STATE_CANCELLED and fires event 3 with whatever was
                // collected.
                setState(STATE_CANCELLED);
                break;
        }
    }

    final void collectProtected() {
        // Runs only while the set is empty, so repeated calls keep the first result.
        if (protectedPackages.isEmpty()) {
            protectedPackages.add(AppContext.getAppContext().getPackageName());
            List<String> launchers = LauncherUtils.getLauncherPackages();
            if (launchers != null && !launchers.isEmpty()) {
                // Only the first launcher that LauncherUtils returns is protected.
                String defaultLauncher = launchers.get(0);
                if (!TextUtils.isEmpty(defaultLauncher)) {
                    protectedPackages.add(defaultLauncher);
                }
            }
            protectedPackages.add(LauncherUtils.getDefaultInputMethod());

            SystemAppsData systemAppsData =
                    (SystemAppsData) InstanceCache.getInstance(SystemAppsList.class).getData();
            protectedPackages.addAll(systemAppsData.systemApps());
        }
    }

    // Returns true when list data still has to be loaded before scanning.
    private boolean requestPermissions() {
        ArrayList<Signal> requests = new ArrayList<>();
        WhiteList whiteList = InstanceCache.getInstance(WhiteList.class);
        IgnoreList ignoreList = InstanceCache.getInstance(IgnoreList.class);
        SystemAppsList systemAppsList =
                InstanceCache.getInstance(SystemAppsList.class);
        // Trackers are joined only for lists whose isDirty is false. With none, no listener is
        // registered and false is returned.
        if (!whiteList.isDirty()) {
            requests.add(whiteList.getTracker());
        }
        if (!ignoreList.isDirty()) {
            requests.add(ignoreList.getTracker());
        }
        if (!systemAppsList.isDirty()) {
            requests.add(systemAppsList.getTracker());
        }
        if (requests.isEmpty()) {
            return false;
        }

        JoinedEventSource source = new JoinedEventSource(
                requests.toArray(new Signal[requests.size()]));
        source.addListener(scanListener);
        return true;
    }

    final void registerCallback() {
        RootChecker.checkLenient(new ScanStepListener(this));
    }

    /**
     * Levels 1, 2 and 3 start the scan; any other level leaves the job waiting in
     * STATE_ROOT_REQUESTED.
     */
    final void onStepDone(int resultType) {
        switch (state) {
            case STATE_ROOT_REQUESTED:
                switch (resultType) {
                    case 1:
                    case 2:
                    case 3:
                        forceStop = resultType == 3;
                        createScanner();
                        setState(STATE_SCANNING);
                        break;
                }
                break;
            case STATE_TRIMMED:
                // Stopped while the root check ran: fire cancel event 3 and reset so that start
                // can run again.
                dispatch(3);
                setState(STATE_INITIAL);
                break;
        }
    }

    private void createScanner() {
        scanner = new ProcessCollector(this);
        scanner.execute();
    }

    void sendProcess(ProcessRecord process) {
        switch (state) {
            case STATE_SCANNING:
                // Event 1 carries the package name under key 1 and the running freedBytes under
                // key 2. The map is recycled after dispatch.
                PooledIntMap data = PooledIntMap.obtain()
                        .put(1, process.getName())
                        .put(2, freedBytes);
                dispatch(1, data);
                data.recycle();
                break;
        }
    }

    void sendResults(ArrayList<RunningAppInfoParcelable> results) {
        switch (state) {
            case STATE_SCANNING:
            case STATE_CANCELLED:
                PooledIntMap data = PooledIntMap.obtain()
                        .put(3, results);
                // A stop during the scan gives event 3, otherwise event 2, both with the results
                // under key 3.
                dispatch(state == STATE_SCANNING
                        ? 2 : 3, data);
                data.recycle();
                setState(STATE_COMPLETE);
                break;
        }
        // Cleared in every state, including those that fire no event.
        scanner = null;
    }

    final void setState(int state) {
        this.state = state;
    }

}
