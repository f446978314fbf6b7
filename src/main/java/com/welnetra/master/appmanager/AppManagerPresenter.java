/*
 * Drives the app manager screen through a numbered state machine kept in state2. A scan pass
 * (states 1, 2, 4, 5, 6) fills three group items under a root tree item from a PackageScanTask. An
 * uninstall pass (states 7 to 10) walks a snapshot of selectedItems one package at a time.
 * Lifecycle calls set state2 and call runStateMachine. The app list data source listener, the scan
 * task and onActivityResult re-enter it later, and progress reaches listeners as numbered dispatch
 * events.
 */
package com.welnetra.master.appmanager;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;

import com.welnetra.base.AppContext;
import com.welnetra.base.Asserts;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.Listener;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.base.d.model.Subscriber;
import com.welnetra.base.util.StringUtils;
import com.welnetra.data.tree.TreeObserver;
import com.welnetra.master.appmanager.adapter.AppListSettings;
import com.welnetra.master.appmanager.sort.AppItemComparator;
import com.welnetra.master.base.item.AppItem;
import com.welnetra.master.base.report.PackageUtil;
import com.welnetra.master.stat.Statistics;
import com.welnetra.master.fileclean.sort.RuleIndexComparator;
import com.welnetra.master.task.TaskHost;
import com.welnetra.master.utils.AppPackageUtils;
import com.welnetra.ui.host.ModelHost;

import java.util.ArrayList;

import mobi.dlclean.boost.R;

public class AppManagerPresenter extends ModelHost implements TaskHost {

    /**
     * True from initGroups until commitGroups; stop() acts only while it is set, and start()
     * refuses to begin another scan.
     */
    private boolean scanning;
    private PackageScanTask scanTask;
    /**
     * True from startDelete until finishDelete, so a second pause() cannot start another uninstall
     * pass over the same queue.
     */
    private boolean deleting;
    /**
     * Set by resume() and cleared by startDelete; requestUninstall and finishUninstallItem check
     * it before each package and end the pass with result 2.
     */
    private boolean cancelled;

    /**
     * Group items of type 1, rebuilt by initGroups and filled by the scan task according to each
     * item's value 4; only non-empty groups are attached to the root.
     */
    AppItem userAppItems;
    AppItem systemAppItems;
    AppItem fixedAppItems;
    String currentName;
    AppListSettings appInfoManager;
    /**
     * Summed size of checked apps, reset to 0 by initGroups and exposed through getElapsedTime.
     */
    long selectedSize;
    private long freedSize;
    /**
     * Next state for runStateMachine, where 0 means none; a handler sets it only when the machine
     * should go on without suspending.
     */
    int state2;

    @Override
    public void addListener(ObjectListener listener) {
        getDispatcher().addListener(listener);
    }

    @Override
    public void removeListener(ObjectListener listener) {
        getDispatcher().removeListener(listener);
    }

    protected AppManagerPresenter() {
    }
    
    @Override
    public void create() {
    }

    @Override
    public void start() {
        // A second start while scanning is reported through the assert, and the return keeps the
        // current scan's groups from being rebuilt.
        if (scanning) {
            Asserts.checkState(false);
            return;
        }
        state2 = 1;
        runStateMachine(0);
    }

    @Override
    public void stop() {
        // Only a running scan is stopped: state 6 cancels the task, or, if none exists yet, goes
        // straight to commitGroups with result 2.
        if (scanning) {
            state2 = 6;
            runStateMachine(0);
        }
    }

    @Override
    public void pause() {
        if (deleting) {
            Asserts.checkState(false);
            return;
        }
        // State 7 begins the uninstall sequence over selectedItems. It is refused while one is already
        // running.
        state2 = 7;
        runStateMachine(0);
    }

    @Override
    public void resume() {
        // Only raises the flag; the uninstall pass stops at its next step, after any uninstall
        // screen already shown returns.
        cancelled = true;
    }

    @Override
    public void reset() {
        // Compares each pending item's stored enabled flag (value 5) with the package's current
        // state and records a statistics event when it changed. It then stores the current state
        // so the row matches it.
        if (!pendingItems.isEmpty()) {
            for (AppItem appItem : pendingItems) {
                String pkgName = appItem.getValue(0, "");
                if (!StringUtils.isEmpty(pkgName)) {
                    ApplicationInfo applicationInfo = PackageUtil.findApplicationInfo(pkgName);
                    boolean restoreEnabled = appItem.getValue(5, false);
                    if (restoreEnabled != applicationInfo.enabled) {
                        String label = applicationInfo.enabled ? "Enable" : "Disable";
                        Statistics.trackEvent("APPManager.PreinstallApp", "Action", label);
                    }

                    appItem.setValue(5, applicationInfo.enabled);
                }
            }

            pendingItems.clear();
        }
    }

    @Override
    public void release() {
        ensureRootItem().clearChildren();
    }

    @Override
    public long getStartTime() {
        // Sums the rows in all three groups, e.g. 12 user, 40 system and 5 fixed apps give 57;
        // groups not yet built count as 0.
        long total = 0;
        if (userAppItems != null) {
            total += userAppItems.getChildCount();
        }
        if (systemAppItems != null) {
            total += systemAppItems.getChildCount();
        }
        if (fixedAppItems != null) {
            total += fixedAppItems.getChildCount();
        }
        return total;
    }

    @Override
    public int getProgress() {
        // Counts the group rows attached under the root, not the apps inside them.
        return ensureRootItem().getChildCount();
    }

    @Override
    public long getElapsedTime() {
        return selectedSize;
    }

    @Override
    public int getCount() {
        return selectedItems.size();
    }

    @Override
    public long getTotal() {
        // Bytes freed by the current uninstall pass, added only for packages that are gone when
        // their uninstall screen returns.
        return freedSize;
    }

    @Override
    public Object getResult() {
        return rootItem;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 123 matches the one requestUninstall passes to uninstallApp; state 9
        // resumes the suspended pass with the package at the head of the queue.
        if (requestCode == 123) {
            state2 = 9;
            runStateMachine(0);
        }
    }

    // Checking an app adds it and its size to the uninstall queue (event 21).
    final Listener<AppItem, Object> itemListener = new SelectionStateListener(this);

    private final TreeObserver<AppItem> observer = new AppItemChangeObserver(this);

    private AppItem rootItem;

    public AppItem ensureRootItem() {
        // Created lazily so every caller shares one tree; type -1 sets it apart from group (1) and
        // app (0) items.
        if (rootItem == null) {
            rootItem = new AppItem(-1);
            // Attached once when the root is created; rows added or removed under the root are
            // re-dispatched as event 23.
            rootItem.getObservable().emit(observer);
        }
        return rootItem;
    }

    final ArrayList<AppItem> pendingItems = new ArrayList<AppItem>();

    // Items opened in the details screen (value 7) wait in pendingItems for reset().
    final ObjectListener updateListener = new ScanSizeListener(this);

    // Runs states until one suspends (returns 1) or no next state is set.
    int runStateMachine(int result) {
        int nextState;

        // The result of one state is handed to the next, e.g. waitForScan returns 2 with state 5,
        // so commitGroups receives 2 and empties the list.
        do {
            nextState = state2;
            // Cleared before each handler, so a handler that returns without setting it ends the
            // loop.
            state2 = 0;
            switch (nextState) {
                case 1:
                    // Most states assert they were entered with result 0; only 5 and 10 take the
                    // previous result (0 done, 2 cancelled, -1 failed).
                    Asserts.checkState(result == 0);
                    result = initGroups();
                    break;
                case 2:
                    Asserts.checkState(result == 0);
                    result = waitForAppList();
                    break;
                case 4:
                    Asserts.checkState(result == 0);
                    result = startScan();
                    break;
                case 5:
                    result = commitGroups(result);
                    break;
                case 6:
                    Asserts.checkState(result == 0);
                    result = waitForScan();
                    break;
                case 7:
                    Asserts.checkState(result == 0);
                    result = startDelete();
                    break;
                case 8:
                    Asserts.checkState(result == 0);
                    result = requestUninstall();
                    break;
                case 9:
                    Asserts.checkState(result == 0);
                    result = finishUninstallItem();
                    break;
                case 10:
                    result = finishDelete(result);
                    break;
                default:
                    Asserts.checkArgument(false);
                    break;
            }
        } while (result != 1 && state2 != 0);
        return result;
    }

    /**
     * Clears the root and the selection and builds fresh, empty group items labelled from
     * resources. Event 1 announces the scan, then state 2 follows.
     */
    private int initGroups() {
        scanning = true;
        selectedSize = 0;
        selectedItems.clear();

        ensureRootItem().clearChildren();
        Resources res = AppContext.getResources();
        userAppItems = new AppItem(1);
        userAppItems.setValue(1, res.getString(R.string.app_uninstall_userapp));

        systemAppItems = new AppItem(1);
        systemAppItems.setValue(1, res.getString(R.string.app_uninstall_systemapp));

        fixedAppItems = new AppItem(1);
        fixedAppItems.setValue(1, res.getString(R.string.can_not_disable));

        dispatch(1, null);

        state2 = 2;
        return 0;
    }

    /**
     * The scan needs AppListSettings loaded, since the task asks it which packages are hidden,
     * preinstalled or cannot be disabled. Until then the machine suspends and progressListener
     * resumes it.
     */
    private int waitForAppList() {
        if (appInfoManager == null) {
            appInfoManager = InstanceCache.getInstance(AppListSettings.class);
        }

        if (!appInfoManager.isLoaded()) {
            appInfoManager.getDataSource().addListener(progressListener);
            return 1;
        }

        state2 = 4;
        return 0;
    }

    final ArrayList<AppItem> selectedItems = new ArrayList<AppItem>();

    /**
     * Suspends the machine; PackageScanTask.onScanFinished later resumes it at state 5 with the
     * task's result.
     */
    private int startScan() {
        scanTask = new PackageScanTask(this);
        scanTask.execute();
        return 1;
    }

    /**
     * Result 2 empties the tree and sends event 4. Result 0 sorts and attaches each non-empty
     * group, with user apps expanded and the others collapsed, and sends event 3. Other results
     * reach the assert.
     */
    private int commitGroups(int result) {
        scanning = false;
        scanTask = null;

        switch (result) {
            case 2:
                ensureRootItem().clearChildren();
                dispatch(4, null);
                break;
            case 0:
                if (userAppItems != null && userAppItems.getChildCount() > 0) {
                    userAppItems.sortChildren(new RuleIndexComparator());
                    userAppItems.setCollapsed(false);
                    ensureRootItem().addChild(userAppItems);
                }

                if (systemAppItems != null && systemAppItems.getChildCount() > 0) {
                    systemAppItems.sortChildren(new AppItemComparator());
                    systemAppItems.setCollapsed(true);
                    ensureRootItem().addChild(systemAppItems);
                }

                if (fixedAppItems != null && fixedAppItems.getChildCount() > 0) {
                    fixedAppItems.sortChildren(new RuleIndexComparator());
                    fixedAppItems.setCollapsed(true);
                    ensureRootItem().addChild(fixedAppItems);
                }

                dispatch(3, null);
                break;
            default:
                Asserts.checkState(false);
        }

        return result;
    }

    /**
     * Attached by waitForAppList to the settings data source while the app list is still loading.
     */
    private final Subscriber progressListener = new ScanDoneSubscriber(this);

    private int waitForScan() {
        // With a task running, cancel it and suspend; the task stops at its next package and
        // reports 2. Without one, the app list was still loading, so go straight to commitGroups
        // with 2.
        if (scanTask != null) {
            scanTask.cancel();
            return 1;
        }

        state2 = 5;
        return 2;
    }

    private final ArrayList<AppItem> deleteQueue = new ArrayList<AppItem>();

    private int startDelete() {
        deleting = true;
        cancelled = false;
        // Sends event 11 after resetting the cancel flag and freed total, then moves to state 8
        // for the first package.
        freedSize = 0;

        deleteQueue.clear();
        dispatch(11, null);

        // The queue is a snapshot, so later changes to selectedItems do not affect this run.
        deleteQueue.addAll(selectedItems);

        state2 = 8;
        return 0;
    }

    private int requestUninstall() {
        // An empty queue ends the pass with 0 and a cancel with 2, both through finishDelete.
        if (cancelled || deleteQueue.isEmpty()) {
            state2 = 10;
            return cancelled ? 2 : 0;
        }

        // Only the head is used; it stays queued until finishUninstallItem removes it after the
        // uninstall screen returns.
        AppItem item = deleteQueue.get(0);
        String pkgName = null;
        if (item != null) {
            pkgName = item.getValue(0, "");
        }

        // A launched uninstall screen suspends the machine until onActivityResult. An empty name
        // or a failed launch ends the whole pass with -1 and leaves the rest of the queue
        // unprocessed.
        if (!StringUtils.isEmpty(pkgName)
                && AppPackageUtils.uninstallApp(AppContext.getCurrentActivity(), pkgName, 123)) {
            return 1;
        }

        state2 = 10;
        return -1;
    }

    private int finishUninstallItem() {
        if (cancelled) {
            state2 = 10;
            return 2;
        }

        AppItem item = deleteQueue.get(0);
        String pkgName = null;
        if (item != null) {
            pkgName = item.getValue(0, "");
        }
        Asserts.checkState(!StringUtils.isEmpty(pkgName));

        // The user may decline the uninstall, so the size counts only if the package is gone; e.g.
        // a 15 MB app still installed adds nothing.
        if (!PackageUtil.isInstalled(pkgName)) {
            freedSize += item.getValue(3, 0L);
        }

        // Event 12 carries the label (value 1, or the package name) under key 2 whether or not the
        // app was removed; the pooled map is recycled right after dispatch.
        PooledIntMap map = PooledIntMap.obtain();
        map.put(2, item.getValue(1, pkgName));
        dispatch(12, map);
        map.recycle();

        deleteQueue.remove(0);

        // With three queued apps this runs 8, 9, 8, 9, 8, 9 and then reaches 10 with result 0.
        state2 = deleteQueue.isEmpty() ? 10 : 8;
        return 0;
    }

    private int finishDelete(int result) {
        // Clears deleting so pause() can start another pass; done, cancelled and failed passes all
        // send event 13.
        deleting = false;

        switch (result) {
            case 0:
            case 2:
            case -1:
                dispatch(13, null);
                break;
            default:
                Asserts.checkState(false);
        }

        return result;
    }
}
