/*
 * Runs a two-phase scan-and-clean job as a small integer state machine kept in state3. Each public
 * entry point (start, stop, startClean) sets a state and calls runStateMachine. The machine keeps
 * calling step methods until a step returns 1 or sets no next state; a 1 means it is waiting for
 * an asynchronous callback, which later sets state3 and re-enters. Scanning goes startScan,
 * loadModels, startScanTask, then ScanController results collected into groups, then showResults
 * builds the tree with CleanScanTask, then finishScan. Cleaning goes prepareClean, startCleaning
 * with RuleTreeTask, then finishClean. The listeners update the shared counters totalSize,
 * selectedSize and cleanedSize, which the TaskHost getters expose.
 */
package com.welnetra.master.fileclean.advancedclean;

import android.content.Intent;
import android.content.res.Resources;

import com.welnetra.base.Asserts;
import com.welnetra.base.AppContext;
import com.welnetra.base.collection.IntList;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.Listener;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.base.d.model.Subscriber;
import com.welnetra.base.util.FileUtils;
import com.welnetra.base.util.StringUtils;
import com.welnetra.data.tree.TreeObserver;
import com.welnetra.master.base.item.AppItem;
import com.welnetra.master.base.report.Stopwatch;
import com.welnetra.master.fileclean.model.AppRulesData;
import com.welnetra.master.fileclean.model.TagData;
import com.welnetra.master.fileclean.scan.CleanScanCallback;
import com.welnetra.master.fileclean.scan.CleanScanTask;
import com.welnetra.master.fileclean.scan.ScanController;
import com.welnetra.master.fileclean.sort.RuleIndexComparator;
import com.welnetra.master.fileclean.sort.ScanOrderComparator;
import com.welnetra.master.fileclean.tree.RuleTreeCallback;
import com.welnetra.master.fileclean.tree.RuleTreeTask;
import com.welnetra.master.task.TaskHost;
import com.welnetra.master.utils.HistoryClearStore;
import com.welnetra.master.utils.component.ApkInfo;
import com.welnetra.master.utils.component.ApkParser;
import com.welnetra.ui.host.ModelHost;

import java.util.ArrayList;
import java.util.Collection;

import mobi.dlclean.boost.R;

public class AdvancedCleanPresenter extends ModelHost implements TaskHost {
    /**
     * Keeps selectedSize and selectedItems in step with selection changes on result items. Only
     * event id 0 is handled; group items (type 1) are skipped but still trigger the 21 dispatch.
     * For a 4096-byte file, deselecting it lowers selectedSize by 4096 and removes it from
     * selectedItems.
     */
    private final Listener<AppItem,Object> itemListener = new Listener<AppItem, Object>() {
        @Override
        public void onEvent(AppItem item, int id, Object extra) {
            switch (id) {
                case 0:
                    switch (item.type) {
                        case 1:
                            break;
                        default:
                            final long size = item.getValue(3, 0L);
                            if (item.isSelected()) {
                                selectedSize += size;
                                selectedItems.add(item);
                            } else {
                                selectedSize -= size;
                                selectedItems.remove(item);
                            }
                            break;
                    }
                    dispatch(21, null);
                    break;
            }
        }

    };
    /**
     * Structural changes of types 101 and 102 on the root are forwarded to listeners as event 23.
     */
    private final TreeObserver<AppItem> rootListener = new TreeObserver<AppItem>() {
        @Override
        public void onChanged(Object sender, int type, IntList path, ArrayList<AppItem> nodes, PooledIntMap extra) {
            switch (type) {
                case 101:
                case 102:
                    dispatch(23, null);
                    break;
            }
        }
    };
    /**
     * Per-scan buckets built from ScanController messages, one per package (matched by value 0) or
     * per tag (matched by value 5); they are handed to CleanScanTask and cleared once the tree is
     * built or the scan is abandoned.
     */
    final ArrayList<AppItem> groups = new ArrayList<AppItem>();
    final ArrayList<AppItem> selectedItems = new ArrayList<AppItem>();
    long totalSize;
    long cleanedSize;
    long selectedSize;
    /**
     * Set by cancelScan and cleared by startScan; it decides whether the task-finished message is
     * run as result 2 (cancelled) or 0.
     */
    boolean cancelled;
    private boolean scanning;
    private boolean cleaning;
    TagData scanModel;
    AppRulesData apkModel;
    /**
     * Id of the running ScanController request, or -1 when none is active; messages carrying
     * another id are ignored.
     */
    int taskId;
    CleanScanTask scanner;
    /**
     * Fires when a model queued by loadModels becomes available and resumes the machine at state
     * 2, unless the scan was cancelled meanwhile.
     */
    private final Subscriber scanCallback = new Subscriber(){

        @Override
        public void onEvent() {
            if (cancelled)
                return;
            state3 = 2;
            runStateMachine(0);
        }
    };
    /**
     * Gets ScanController messages. Action 1 carries one result, routed by its type in key 13.
     * Action 2 marks the task finished: taskId goes back to -1 and the machine moves to state 4.
     */
    private final ObjectListener resultCallback = new ObjectListener() {

        @Override
        public void onEvent(Object sender, int action, PooledIntMap extra) {
            if (extra.getOrDefault(11,-1)!=taskId)
                return;//not for us
            switch (action) {
                case 1:
                    // Type 1 is a per-package result; types 5 to 10 are lists of found paths
                    // grouped by tag.
                    final int type = (Integer)extra.getOrDefault(13,0);
                    switch (type) {
                        case 1:
                            handleScanResult(extra);
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                            handleItemsFound(extra);
                            break;
                        default:
                            Asserts.checkState(false);
                            break;
                    }
                    break;
                case 2:
                    taskId = -1;
                    state3 = 4;
                    runStateMachine(cancelled ? 2 : 0);
                    break;
                default:
                    Asserts.checkArgument(false);
                    break;
            }
        }
    };
    /**
     * Callbacks from CleanScanTask as it turns groups into the tree under the root item; every
     * root getter returns the same lazily created root.
     */
    private final CleanScanCallback resultsListener = new CleanScanCallback() {
        @Override
        public void onEntry(Long size, AppItem parent, AppItem child) {
            Asserts.checkState(parent!=null);
            // Each entry's size (value 3) is added into its parent, so a parent's size is the sum
            // of the children reported so far.
            if (parent != null) {
                parent.addChild(child);
                parent.setValue(3, parent.getValue(3,0L) + child.getValue(3,0L));
            }
            String label;
            // Nodes of type 1 or 11 (onNode sets 11) are labelled by value 0; all others by value
            // 1.
            switch (child.getValue(13, 0).intValue()) {
                case 1:
                case 11:
                    label = child.getValue(0,"");
                    break;
                default:
                    label = child.getValue(1,"");
                    break;
            }
            reportScanProgress(size,label);
        }

        @Override
        public void onTaggedNode(AppItem node) {
            String name = null;
            String status = null;
            Resources res = AppContext.getResources();
            String path = node.getValue(4,"");
            if (ApkParser.isApkFile(path)) {
                final ApkInfo apk = ApkParser.parseApk(path);
                if (StringUtils.isEmpty(apk.label))
                    name = res.getString(R.string.apk_damaged);
                else
                    name = apk.label;
                switch (apk.status) {
                    case 1:
                        status = res.getString(R.string.installed_apk);
                        node.setMarked(true);
                        break;
                    case 2:
                        status = res.getString(R.string.not_installed_apk);
                        break;
                    case 3:
                        status = res.getString(R.string.latest_apk);
                        break;
                    case 4:
                        status = res.getString(R.string.old_apk);
                        node.setMarked(true);
                        break;
                    default:
                        node.setMarked(true);
                        break;
                }
            }
            node.setValue(1,name);
            node.setValue(9,status);
        }

        @Override
        public void onAppFound(AppItem node) {

        }

        @Override
        public void onNode(AppItem node) {
            node.setValue(13, 11);
            node.setSelected(true);
        }

        @Override
        public void onFileFound(AppItem node) {
            // Files start selected unless onTaggedNode marked them.
            node.setSelected(!node.isMarked());
        }

        @Override
        public void onNodeDone(AppItem item) {
            item.sortChildren(new RuleIndexComparator());
        }

        @Override
        public void onResult(int result) {
            groups.clear();
            scanner = null;
            state3 = 5;
            runStateMachine(result);
        }

        @Override
        public String getTagName(long tag) {
            return scanModel.getTagName(tag);
        }

        @Override
        public String getLabel(String name) {
            return apkModel.getAppName(name, name);
        }

        @Override
        public AppItem getFileRoot() {
            return getRootItem();
        }

        @Override
        public AppItem getUnknownRoot() {
            return getRootItem();
        }

        @Override
        public AppItem getAppRoot() {
            return getRootItem();
        }
    };
    final ArrayList<AppItem> itemsToClean = new ArrayList<AppItem>();
    /**
     * Callbacks from RuleTreeTask while it deletes items.
     */
    private final RuleTreeCallback cleanListener = new RuleTreeCallback() {
        @Override
        public void onNode(AppItem node) {
            // Each deleted node moves its size out of totalSize (and out of selectedSize if
            // selected) into cleanedSize, and is added to the clear history. For example, 10 MB
            // deleted from 30 MB total leaves totalSize 20 MB and cleanedSize 10 MB.
            final long size = node.getValue(3,0L);
            AdvancedCleanPresenter.this.totalSize -= size;
            if (node.isSelected())
                selectedSize -= size;
            cleanedSize += size;
            HistoryClearStore.addHistoryClearSize(size);
            PooledIntMap extra = PooledIntMap.obtain().put(2, node.getValue(4,""));
            dispatch(12, extra);
            // The map is recycled right after dispatch, so listeners must not keep it.
            extra.recycle();
        }

        @Override
        public void onResult(int result) {
            // Clears cleaner and the work list before finishClean, so the next startClean begins
            // with an empty itemsToClean, as prepareClean asserts.
            cleaner = null;
            itemsToClean.clear();
            state3 = 9;
            runStateMachine(result);
        }

        @Override
        public AppItem getRoot() {
            return getRootItem();
        }
    };
    RuleTreeTask cleaner;
    private AppItem rootItem;
    private final Stopwatch timer = new Stopwatch();

    //state machine
    int state3;
    /**
     * Registers TagData with the host.
     */
    private AdvancedCleanPresenter() {
        registerTypes( TagData.class);
    }

    /**
     * Created on first use with type -1, with rootListener attached, so every later call returns
     * the same instance.
     */
    public AppItem getRootItem() {
        if (rootItem == null) {
            rootItem = new AppItem(-1);
            rootItem.getObservable().emit(rootListener);
        }
        return rootItem;
    }

    /**
     * TaskHost methods below forward to the presenter: pause starts cleaning and resume cancels
     * it. The getters return, in order, totalSize, the root's child count, selectedSize, the
     * selectedItems count, the root item and cleanedSize.
     */
    @Override
    public void addListener(ObjectListener listener) {
        getDispatcher().addListener(listener);
    }

    @Override
    public void removeListener(ObjectListener listener) {
        getDispatcher().removeListener(listener);
    }

    @Override
    public void pause() {
        startClean();
    }

    @Override
    public void resume() {
        cancelClean();
    }

    @Override
    public long getStartTime() {
        return totalSize;
    }

    @Override
    public int getProgress() {
        return getRootItem().getChildCount();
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
    public Object getResult() {
        return rootItem;
    }

    @Override
    public long getTotal() {
        return cleanedSize;
    }

    @Override
    public void create() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Detaches from ScanController and empties the result tree; an active CleanScanTask or
     * RuleTreeTask is not cancelled here.
     */
    @Override
    public void release() {
        InstanceCache.getInstance(ScanController.class).getBridge().removeListener(resultCallback);
        getRootItem().clearChildren();
    }

    @Override
    public void reset() {

    }

    /**
     * Goes through the machine as state 6 so cancelScan can choose its path from what is still
     * running.
     */
    @Override
    public void stop() {
        state3 = 6;
        runStateMachine(0);
    }
    /**
     * A second start during a scan only trips the assertion; no new scan begins.
     */
    @Override
    public void start() {
        if (scanning) {
            Asserts.checkState(false);
        } else {
            state3 = 1;
            runStateMachine(0);
        }
    }

    public void startClean() {
        if (cleaning) {
            Asserts.checkState(false);
        } else {
            state3 = 7;
            runStateMachine(0);
        }
    }

    public void cancelClean() {
        // Does nothing before cleaning starts; after cancel, the task still finishes through
        // cleanListener.onResult.
        if (cleaner != null)
            cleaner.cancel();
    }

    /**
     * Adds size to totalSize and sends event 2 with the label under key 1; handleScanResult passes
     * 0, so only its label is reported.
     */
    private void reportScanProgress(long size, String text) {
        totalSize += size;
        PooledIntMap extra = PooledIntMap.obtain().put(1, text);
        dispatch(2, extra);
        extra.recycle();
    }

    /**
     * Each turn reads state3 and resets it to 0 before running the step, so a step that sets no
     * next state ends the loop. Example from start(): state 1 returns 0 with state3 = 2;
     * loadModels, with both isDirty() calls true, sets 3; startScanTask returns 1 and the loop
     * stops until ScanController reports. The result of each step is passed to the next one.
     */
    private int runStateMachine(int result) {
        do {
            int state = state3;
            state3 = 0;
            switch (state) {
                case 1:
                    Asserts.checkState(result==0);
                    result = startScan();
                    break;
                case 2:
                    Asserts.checkState(result==0);
                    result = loadModels();
                    break;
                case 3:
                    Asserts.checkState(result==0);
                    result = startScanTask();
                    break;
                case 4:
                    result = showResults(result);
                    break;
                case 5:
                    result = finishScan(result);
                    break;
                case 6:
                    Asserts.checkState(result==0);
                    result = cancelScan();
                    break;
                case 7:
                    Asserts.checkState(result==0);
                    result = prepareClean();
                    break;
                case 8:
                    Asserts.checkState(result == 0);
                    result = startCleaning();
                    break;
                case 9:
                    result = finishClean(result);
                    break;
                default:
                    Asserts.checkArgument(false);
                    break;
            }
        } while (result!=1 && state3!=0);
        return result;
    }

    /**
     * Resets all scan counters and collections and creates the root before event 1 is sent.
     */
    private int startScan() {
        scanning = true;
        cancelled = false;
        totalSize = 0;
        selectedSize = 0;
        groups.clear();
        selectedItems.clear();
        taskId = -1;
        getRootItem();
        dispatch(1, null);
        timer.markStart("AdvancedClean.ScanTime");
        state3 = 2;
        return 0;
    }

    /**
     * If scanModel.isDirty() is false, scanCallback is queued on its tracker and the machine waits
     * (result 1). The same holds for apkModel. Only when both report dirty does it move on to
     * state 3. After a wait, the callback restarts at state 2, so both checks run again.
     */
    private int loadModels() {
        int result;
        if (scanModel == null)
            scanModel = InstanceCache.getInstance(TagData.class);
        if (!scanModel.isDirty()) {
            scanModel.getTracker().addItem(scanCallback);
            result = 1;
        } else {
            if (apkModel == null)
                apkModel = InstanceCache.getInstance(AppRulesData.class);
            if (!apkModel.isDirty()) {
                apkModel.getTracker().addItem(scanCallback);
                result = 1;
            } else {
                state3 = 3;
                result = 0;
            }
        }
        return result;
    }

    private int startScanTask() {
        // Only one ScanController request may be active at a time.
        Asserts.checkState(taskId == -1);
        taskId = ScanController.nextRequestId();
        final ScanController manager = InstanceCache.getInstance(ScanController.class);
        // The listener is added before the task starts, so no early message is missed.
        manager.getBridge().addListener(resultCallback);
        manager.startTask(taskId);
        return 1;
    }

    /**
     * Handles type 1 results, so priority here is always 1. Packages are matched
     * case-insensitively against value 0, and within a package the child whose value 5 equals the
     * message's tag bitmask is reused, so repeated messages for the same package and bitmask add
     * paths under one selected item. The message's size is stored only on a newly created item.
     */
    private void handleScanResult(PooledIntMap extra) {
        String pkg;
        pkg = extra.getOrDefault(0,"");
        if (StringUtils.isEmpty(pkg))
            return;
        int priority;
        priority = (Integer)extra.get(13);
        AppItem tag = null;
        String lowercaseName = pkg;
        for (AppItem i : groups) {
            if (i.getValue(0,"").equalsIgnoreCase(lowercaseName)) {
                tag = i;
                break;
            }
        }
        if (tag == null) {
            tag = new AppItem(1);
            tag.setValue(0, pkg);
            tag.setValue(7, extra.get(7));
            tag.setValue(13, priority);
            tag.setValue(10, false);
            tag.setValue(14, true);
            groups.add(tag);
        }
        final long size = (Long) extra.get(6);
        final long tagBitmask = (Long) extra.get(5);
        AppItem item = null;
        for (int i = 0, cnt = tag.getChildCount(); i < cnt; i++) {
            item = tag.getChild(i);
            if (tagBitmask == item.getValue(5,-1L)) {
                break;
            }
            else {
                item = null;
            }
        }
        if (item == null) {
            item = new AppItem(0);
            item.setValue(5, tagBitmask);
            item.setValue(6, size);
            item.setValue(13, priority);
            item.setValue(14, true);
            item.getListeners().addListener(itemListener);
            item.setSelected(true);
            tag.addChild(item);
        }
        Collection<String> paths = extra.getOrDefault(12,null);
        // A result without a path list is rejected and nothing more is added, although the group
        // and item created above stay in place.
        if (paths==null) {
            Asserts.checkState(false);
            return;
        }
        for (String path : paths) {
            AppItem file = new AppItem(0);
            file.setValue(13, priority);
            file.setValue(4, path);
            item.addChild(file);
        }
        reportScanProgress(0, pkg);
    }

    /**
     * Drops empty paths first; when none remain, progress is still reported, labelled by the first
     * raw entry or "" if the list was empty.
     */
    private void handleItemsFound(PooledIntMap extra) {
        ArrayList<String> roots = extra.getOrDefault(12,null);
        if (roots==null) {
            Asserts.checkState(false);
            return;
        }
        ArrayList<String> items = new ArrayList<String>();
        for (String path : roots) {
            if (!StringUtils.isEmpty(path))
                items.add(path);
        }
        if (items.isEmpty()) {
            reportScanProgress(0, roots.isEmpty() ? "" : roots.get(0));
            return;
        }
        final long tag = (Long) extra.get(5);
        final long size = (Long) extra.get(6);
        final int priority = (Integer) extra.get(13);
        AppItem group = null;
        for (AppItem i : groups) {
            if (i.getValue(5,-1L)==tag) {
                group = i;
                break;
            }
        }
        // Groups of this kind are matched only by their tag in value 5 and have value 14 false,
        // unlike package groups.
        if (group == null) {
            group = new AppItem(1);
            group.setValue(5, tag);
            group.setValue(6, size);
            group.setValue(13, priority);
            group.setValue(10, false);
            group.setValue(14,false);
            groups.add(group);
        }
        long newSize = 0;
        for (String path: items) {
            final AppItem item = new AppItem(0);
            item.setValue(13,priority);
            item.setValue(4, path);
            item.setValue(14,true);
            item.getListeners().addListener(itemListener);
            // Only regular files get a size, so directories add 0. Example: two files of 100 and
            // 50 bytes plus a directory make newSize 150, which is added to both the group's value
            // 3 and totalSize.
            if (FileUtils.isRegularFile(path)) {
                final long itemSize = FileUtils.sizeOf(path);
                item.setValue(3, itemSize);
                newSize += itemSize;
            }
            group.addChild(item);
        }
        if (newSize > 0)
            group.setValue(3, group.getValue(3,0L) + newSize);
        reportScanProgress(newSize, items.get(0));
    }

    /**
     * Result -1 or 2 (error or cancel) discards groups and goes to finishScan with that result.
     * Result 0 with no groups goes straight to finishScan(0). Otherwise CleanScanTask is started
     * and the machine waits for onResult. Any other value is turned into -1, which finishScan
     * passes on without an event.
     */
    private int showResults(int result) {
        switch (result) {
            case -1:
            case 2:
                groups.clear();
                state3 = 5;
                break;
            case 0:
                if (groups.isEmpty()) {
                    state3 = 5;
                    break;
                }
                Asserts.checkState(scanner == null);
                scanner = new CleanScanTask(resultsListener);
                scanner.execute(groups);
                result = 1;
                break;
            default:
                Asserts.checkState(false);
                result = -1;
                break;
        }
        return result;
    }

    /**
     * Result 0 sorts the tree and sends event 3; result 2 empties it and sends event 4; other
     * results only clean up. In every case the scan listener is removed and the scan timer stops.
     */
    private int finishScan(int result) {
        scanning = false;
        switch (result) {
            case 0:
                getRootItem().sortChildren(new ScanOrderComparator());
                dispatch(3, null);
                break;
            case 2:
                getRootItem().clearChildren();
                dispatch(4, null);
                break;
            default:
                break;
        }
        InstanceCache.getInstance(ScanController.class).getBridge().removeListener(resultCallback);
        timer.stopAndReport("AdvancedClean.ScanTime");
        return result;
    }

    /**
     * If a ScanController request is active, it is paused and its later action-2 message goes to
     * showResults(2) because cancelled is set. If CleanScanTask is running, it is cancelled and
     * its onResult finishes the scan. With neither running, it goes straight to showResults(2),
     * then finishScan(2), which clears the tree.
     */
    private int cancelScan() {
        int result;
        scanning = false;
        cancelled = true;
        if (taskId != -1) {
            //scan task still running
            InstanceCache.getInstance(ScanController.class).pauseTask(taskId);
            result=1;
        } else if (scanner != null) {
            //result tree still being built
            scanner.cancel();
            result=1;
        } else {
            state3 = 4;
            result=2;
        }
        return result;
    }

    /**
     * Moves the current selection into the work list, so selection changes made during cleaning do
     * not alter what is deleted.
     */
    private int prepareClean() {
        cleaning = true;
        cleanedSize = 0;
        Asserts.checkState(itemsToClean.isEmpty());
        itemsToClean.addAll(selectedItems);
        selectedItems.clear();
        timer.markStart("AdvancedClean.CleanTime");
        state3 = 8;
        return 0;
    }

    private int startCleaning() {
        int result = 0;
        // Nothing selected goes straight to finishClean(0) without starting a task.
        if (itemsToClean.isEmpty()) {
            state3 = 9;
        }
        else {
            Asserts.checkState(cleaner == null);
            cleaner = new RuleTreeTask(cleanListener);
            cleaner.execute(itemsToClean);
            result = 1;
        }
        return result;
    }

    /**
     * Event 13 and the clean timer report run for every clean outcome, including cancelled ones.
     */
    private int finishClean(int result) {
        cleaning = false;
        dispatch(13, null);
        timer.stopAndReport("AdvancedClean.CleanTime");
        return result;
    }

}
