/*
 * Runs the memory boost flow as a state machine held in state5, and every public method acts only
 * in the states its switch lists. start asks a RootLevelChecker for the root level, and
 * scanListener moves the controller into loading. dataCallback then takes progress and the final
 * process list from the BoostClient store and builds a sorted memoryItems. pause picks a killer
 * and kills the checked items, resume cancels, and killerCallback ends the run through
 * finishKilling. Results reach attached listeners through dispatch event kinds, and the data
 * shared across these steps is memoryItems, killer, selectedSize and totalSize.
 */
package com.welnetra.master.memboost.running;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.welnetra.base.Asserts;
import com.welnetra.base.app.App;
import com.welnetra.base.app.StateListener;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.util.Prefs;
import com.welnetra.base.util.SdkVersion;
import com.welnetra.master.base.androidsettings.auto.AutoExecutorClient;
import com.welnetra.master.base.report.PackageUtil;
import com.welnetra.master.base.root.RootLevelListener;
import com.welnetra.master.base.state.RootLevelChecker;
import com.welnetra.master.memboost.model.AppItem;
import com.welnetra.master.memboost.model.ProcessRecord;
import com.welnetra.master.memboost.model.service.BoostClient;
import com.welnetra.master.memboost.utils.ModelComparator;
import com.welnetra.master.memboost.utils.killer.BaseKiller;
import com.welnetra.master.memboost.utils.killer.KillCallback;
import com.welnetra.master.memboost.utils.killer.activity.ActivityKiller;
import com.welnetra.master.memboost.utils.killer.shell.ShellKiller;
import com.welnetra.master.memboost.utils.killer.superboost.SuperBoostTask;
import com.welnetra.master.stat.Statistics;
import com.welnetra.master.task.TaskHost;
import com.welnetra.master.utils.HistoryClearStore;
import com.welnetra.ui.host.ModelHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Memory boost controller, including process scan and process killing.
 */
public class MemoryBoostController extends ModelHost implements TaskHost {
    /**
     * These are the values kept in state5. A call made in a state its switch does not list is
     * silently ignored rather than rejected, so calling methods out of order does nothing.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_SCANNING = 1;
    private static final int STATE_IDLE = 3;
    private static final int STATE_SCAN_LOADING = 4;
    private static final int STATE_SCAN_FINISHED = 5;
    private static final int STATE_BOOST_PREPARING = 10;
    private static final int STATE_BOOST_PREPARE_CANCELED = 11;
    private static final int STATE_BOOST_KILLING = 12;
    private static final int STATE_BOOST_KILL_CANCELED = 13;
    private static final int STATE_BOOST_KILLED = 14;

    /**
     * Created on the first scan and reused by later scans, so every level report arrives through
     * the same scanListener.
     */
    private RootLevelChecker loader;
    /**
     * Set to true only when level 3 is reported, and nothing in this class sets it back. Once
     * true, updateSuperBoostState reports 0 and pause always picks ShellKiller.
     */
    private boolean skipSuperBoost;
    /**
     * Non-null from pause until finishKilling, the prepare-cancel branch or resetKiller. Each of
     * those clears its listener before dropping it, so a late callback cannot reach this
     * controller.
     */
    private BaseKiller killer;
    /**
     * Sum of getMemory over the checked items, computed by prepareKilling. finishKilling adds it
     * to the clear history and getTotal returns it.
     */
    private long selectedSize;
    /**
     * Holds the current STATE_ value and starts at STATE_NORMAL.
     */
    int state5 = 0;

    /**
     * permanent data.
     */
    final List<AppItem> memoryItems = new ArrayList<>();

    /**
     * state data.
     */
    private final List<ProcessRecord> selectedKeys = new ArrayList<>();

    /**
     * The app state listener is registered once, here, and nothing in this class unregisters it.
     */
    private MemoryBoostController() {
        App.stateRegistry.getObservable().register(appStateListener);
    }

    /////////////////// Basic Implement Methods ////////////////////////////

    @Override
    public void addListener(ObjectListener listener) {
        // Attaching a UI listener also attaches dataCallback to the BoostClient store, so scan
        // progress and results are received only while a listener is attached.
        getDispatcher().addListener(listener);
        InstanceCache.getInstance(BoostClient.class).getStore().addListener(dataCallback);
    }

    @Override
    public void removeListener(ObjectListener listener) {
        // Detaches both listeners added by addListener.
        getDispatcher().removeListener(listener);
        InstanceCache.getInstance(BoostClient.class).getStore().removeListener(dataCallback);
    }

    @Override
    public Object getResult() {
        return getMemoryItems();
    }

    /**
     * The TaskHost getters map onto boost data. This one returns totalSize, the memory total last
     * reported by the scan store and reduced by removeItem.
     */
    @Override
    public long getStartTime() {
       return totalSize;
    }

    @Override
    public int getProgress() {
        return getItemCount();
    }

    /**
     * Recomputed from the checked flags on every call. getTotal instead returns the snapshot taken
     * when killing began.
     */
    @Override
    public long getElapsedTime() {
        return  sumSelectedSize();
    }

    @Override
    public int getCount() {
        return countSelected();
    }

    @Override
    public long getTotal() {
        return selectedSize;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void reset() {
    }

    /////////////////// Lifecycle ////////////////////////////

    private void setState(int state) {
        state5 = state;
    }


    long totalSize;

    @Override
    public void start() {
        // The finished states fall through into STATE_NORMAL after dropping old results, so each
        // of them starts a new scan. From any other state, such as SCANNING or KILLING, start does
        // nothing.
        switch (state5) {
            case STATE_IDLE:
            case STATE_SCAN_FINISHED:
            case STATE_BOOST_KILLED:
                // drop the previous results before scanning again.
                resetKiller();
            case STATE_NORMAL:
                startScan();
                setState(STATE_SCANNING);
                break;
        }
    }

    private void startScan() {
        if (loader == null) {
            loader = new RootLevelChecker(scanListener);
        }
        // The level arrives later through scanListener.onLevel.
        loader.check();
    }

    private final RootLevelListener scanListener = new RootLevelListener() {
        @Override
        public void onLevel(int level) {

            // In SCANNING only levels 1 and 3 are expected, and any other level fails the state
            // check. In IDLE, meaning stop ran during the scan, the level is discarded and the
            // state returns to NORMAL so a later start scans again.
            switch (state5) {
                case STATE_SCANNING:
                    switch (level) {
                        case 1:
                        case 3:
                            handleState(level);
                            setState(STATE_SCAN_LOADING);
                            break;
                        default:
                            Asserts.checkState(false);
                    }
                    break;
                case STATE_IDLE:
                    setState(STATE_NORMAL);
                    break;
            }
        }
    };

    private void handleState(int level) {
        switch (level) {
            // Level 3 falls through into level 1 after turning super boost off, so both levels
            // refresh the super boost state and release the BoostClient's pending callbacks.
            case 3:
                // level 3 turns super boost off and uses the shell killer.
                skipSuperBoost = true;
            case 1:
                updateSuperBoostState();
                InstanceCache.getInstance(BoostClient.class).runPendingCallbacks();
                // The state must be SCAN_LOADING before the results come back, because
                // dataCallback ignores events in any other state.
                setState(STATE_SCAN_LOADING);
                break;
        }
    }

    /////////////////// Basic Implement Methods ////////////////////////////

    @Override
    public void stop() {
        // Stopping during the root check only marks the state, and the pending level is dropped
        // when it arrives. Stopping while loading also asks BoostClient to stop.
        switch (state5) {
            case STATE_SCANNING:
                setState(STATE_IDLE);
                break;
            case STATE_SCAN_LOADING:
                InstanceCache.getInstance(BoostClient.class).requestStop();
                setState(STATE_NORMAL);
                break;
        }
    }

    @Override
    public void create() {
        // Once a scan or boost has ended, clears the results and detaches dataCallback. A later
        // addListener attaches it again.
        switch (state5) {
            case STATE_SCAN_FINISHED:
            case STATE_BOOST_KILL_CANCELED:
            case STATE_BOOST_KILLED:
                resetKiller();
                InstanceCache.getInstance(BoostClient.class).getStore().removeListener(dataCallback);
                setState(STATE_NORMAL);
                break;
        }
    }

    @Override
    public void release() {
    }

    /////////////////// Super Boost ////////////////////////////

    // 0: not available, 1: accessibility service not connected, 2: service connected.
    int superBoostState = 0;

    /**
     * Example: skipSuperBoost is false, the API is at least Jelly Bean and the service is not
     * connected, giving state 1. Event 31 is dispatched only when the value changes, so repeated
     * calls with the same result stay silent.
     */
    final void updateSuperBoostState() {
        int newState;
        if (!skipSuperBoost && SdkVersion.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            if (InstanceCache.getInstance(AutoExecutorClient.class).isServiceConnected()) {
                newState = 2;
            } else {
                newState = 1;
            }
        } else {
            newState = 0;
        }
        if (newState != superBoostState) {
            superBoostState = newState;
            dispatch(31, null);
        }
    }

    /**
     * Listens to app state 3 to update super boost state.
     */
    private StateListener appStateListener = new StateListener() {
        @Override
        public void onStateChanged(int state) {
            switch (state) {
                case 3:
                    // App state 3 is used as the signal to recheck whether the accessibility
                    // service is connected.
                    updateSuperBoostState();
                    break;
            }
        }
    };

    private ObjectListener dataCallback = new ObjectListener() {
        @Override
        public void onEvent(Object host, int kind, PooledIntMap parameters) {
            // Kind 1 is progress: it records totalSize and forwards parameter 1 as event 2. Kind 3
            // is the final list. Both are acted on only in SCAN_LOADING.
            switch (kind) {
                case 1:
                    switch (state5) {
                        case STATE_SCAN_LOADING:
                            totalSize = (Long) parameters.get(2);
                            // The pooled map is recycled right after dispatch, so listeners must
                            // not keep it.
                            PooledIntMap params = PooledIntMap.obtain()
                                    .put(1, parameters.get(1));
                            dispatch(2, params);
                            params.recycle();
                            break;
                    }
                    break;
                case 3:
                    switch (state5) {
                        case STATE_SCAN_LOADING:
                            totalSize = (Long) parameters.get(2);
                            for (ProcessRecord processRecord : (List<ProcessRecord>) parameters.get(3)) {
                                // Non-system processes start checked and system processes start
                                // unchecked.
                                AppItem behavior = new AppItem(processRecord, !processRecord.isSystem());
                                memoryItems.add(behavior);
                            }

                            Collections.sort(memoryItems, new ModelComparator(true));

                            dispatch(3, null);

                            // Reaching SCAN_FINISHED is what allows pause to start a boost.
                            setState(STATE_SCAN_FINISHED);
                            break;
                    }
                    break;
            }
        }
    };

    /////////////////// Memory Scan ////////////////////////////
    private void resetKiller() {
        // Clears the items but not totalSize, selectedSize or selectedKeys.
        memoryItems.clear();

        if (killer != null) {
            killer.setListener(null);
            killer = null;
        }
    }
    /////////////////// Memory Boost ////////////////////////////

    /**
     * Start boost task.
     */
    @Override
    public void pause() {
        switch (state5) {
            case STATE_SCAN_FINISHED:
                // The killer is chosen by priority: ShellKiller when super boost is skipped,
                // SuperBoostTask when the API is at least Jelly Bean and the accessibility service
                // is connected, and ActivityKiller otherwise.
                if (killer == null) {
                    if (skipSuperBoost) {
                        // close super boost everywhere
                        killer = new ShellKiller();
                    } else if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)
                            && InstanceCache.getInstance(AutoExecutorClient.class).isServiceConnected()) {
                        Statistics.trackEvent("SuperBoost.Boost");

                        killer = new SuperBoostTask();
                    } else {
                        killer = new ActivityKiller();
                    }
                    killer.setListener(killerCallback);

                    setState(STATE_BOOST_PREPARING);
                    // The state was just set to PREPARING, so this call takes the preparing
                    // branch, and killing starts before pause returns.
                    handleKillerState();
                } else {
                    prepareKilling();
                    setState(STATE_BOOST_KILLING);
                }
                break;
        }
    }

    private void handleKillerState() {
        switch (state5) {
            case STATE_BOOST_PREPARING:
                prepareKilling();
                setState(STATE_BOOST_KILLING);
                break;
            // Reached when resume cancels during preparation. It sends the same end event 13 as
            // finishKilling but records no history.
            case STATE_BOOST_PREPARE_CANCELED:
                killer.setListener(null);
                killer = null;
                dispatch(13, null);

                setState(STATE_BOOST_KILLED);
                break;
        }
    }

    final void finishKilling() {
        switch (state5) {
            case STATE_BOOST_KILLING:
            case STATE_BOOST_KILL_CANCELED:
                // Runs for both completed and canceled kills, so a canceled run still counts as a
                // boost and still adds the whole selectedSize to the history.
                Prefs.increment("memory_boost_count");
                HistoryClearStore.addHistoryClearSize(selectedSize);
                killer.setListener(null);
                killer = null;

                setState(STATE_BOOST_KILLED);

                // The state is already KILLED when listeners receive event 13.
                dispatch(13, null);
                break;
        }
    }

    /**
     * Cancel boost task.
     */
    @Override
    public void resume() {
        // During KILLING the killer's cancel() runs before the state becomes KILL_CANCELED. After
        // that, notifyProcessKilled no longer reports individual processes.
        switch (state5) {
            // Cancelling before killing starts only marks the state, and handleKillerState then
            // drops the killer. During KILLING the killer is cancelled, and the new state stops
            // per-process reports and lets finishKilling still complete.
            case STATE_BOOST_PREPARING:
                setState(STATE_BOOST_PREPARE_CANCELED);
                break;
            case STATE_BOOST_KILLING:
                if (killer != null) {
                    killer.cancel();
                }

                setState(STATE_BOOST_KILL_CANCELED);
                break;
        }
    }

    private KillCallback killerCallback = new KillCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onKilled(ProcessRecord processRecord) {
            // Each killed process becomes a UI event, but only while the state is KILLING.
            notifyProcessKilled(processRecord);
        }

        @Override
        public void onFinish() {
            // The killer's finish signal is the only path in this class into finishKilling.
            finishKilling();
        }
    };

    private void prepareKilling() {
        // get selected keys
        selectedKeys.clear();
        // Example: two checked items of 120 and 80 give selectedSize 200 and two entries in
        // selectedKeys. Unchecked items are skipped.
        selectedSize = 0;
        if (memoryItems != null) {
            for (AppItem behavior : memoryItems) {
                if (behavior.isChecked()) {
                    selectedKeys.add(behavior.getProcess());
                    selectedSize += behavior.getMemory();
                }
            }
        }

        // execute kill task
        killer.killProcesses(selectedKeys);

        // Turns the killer's mode into a statistics tag. Modes other than 1 to 3 leave the tag
        // empty.
        String mode = "";
        switch (killer.getKillMode()) {
            case 1:
                mode = "common";
                break;
            case 2:
                mode = "root";
                break;
            case 3:
                mode = "forcestop";
                break;
        }

        // The count is taken from selectedKeys, so it matches the processes handed to the killer.
        Statistics.trackEvent("MemoryBoost.Boost", "Entry", "MemoryPage", "Type",
                mode, "Count", Integer.toString(selectedKeys.size()));
    }

    /**
     * Notify UI that an app has been killed.
     */
    private void notifyProcessKilled(ProcessRecord processRecord) {
        switch (state5) {
            case STATE_BOOST_KILLING:
                // The process name is used as the package name to look up the app label sent in
                // event 12.
                String packageName = processRecord.getName();
                ApplicationInfo applicationInfo = PackageUtil.findApplicationInfo(packageName);
                String label = PackageUtil.getAppLabel(applicationInfo);
                PooledIntMap params = PooledIntMap.obtain().put(2, label);
                dispatch(12, params);
                params.recycle();
                break;
        }
    }

    /////////////////// Save Selected Status ////////////////////////////
    public void updateWhitelist(String packageName, Boolean selected) {
        if (packageName != null) {
            // A true selection removes the package from the BoostClient process list, and a false
            // one adds it. Event 21 is dispatched even when packageName is null.
            if (selected) {
                InstanceCache.getInstance(BoostClient.class).removeProcess(packageName);
            } else {
                InstanceCache.getInstance(BoostClient.class).addProcess(packageName);
            }
        }

        dispatch(21, null);
    }


    /////////////////// Memory Surplus ////////////////////////////

    public int countSelected() {
        // Counts checked items on each call, without caching.
        int selectedCount = 0;
        if (memoryItems != null) {
            for (AppItem item : memoryItems) {
                if (item.isChecked()) {
                    selectedCount++;
                }
            }
        }
        return selectedCount;
    }

    public int sumSelectedSize() {
        // This local shadows the selectedSize field and leaves the field unchanged. It sums in
        // int, while the field is long.
        int selectedSize = 0;
        if (memoryItems != null) {
            for (AppItem item : memoryItems) {
                if (item.isChecked()) {
                    selectedSize += item.getMemory();
                }
            }
        }
        return selectedSize;
    }

    /////////////////// Getters ////////////////////////////

    public List<AppItem> getMemoryItems() {
        return memoryItems;
    }

    public int getItemCount() {
        return memoryItems != null ? memoryItems.size() : 0;
    }

    public void removeItem(AppItem appItem) {
        // totalSize shrinks only when the item was actually in the list. The package is still
        // reported to BoostClient and event 23 is still dispatched either way.
        if (memoryItems != null && memoryItems.remove(appItem)) {
            totalSize -= appItem.getMemory();
        }
        InstanceCache.getInstance(BoostClient.class).addRunningApp(appItem.getPackageName());
        dispatch(23, null);
    }
}
