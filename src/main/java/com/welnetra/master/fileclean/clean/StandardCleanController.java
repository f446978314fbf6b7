/*
 * Drives cache scanning and cleaning as a numbered step machine in runState. Each step method sets
 * `step` to the next number and returns 0 to continue, 1 to wait for an asynchronous callback, or
 * another code that the next step reads. Scanning runs steps 1, 3, 4, 5 and 6, then 7 and 8, where
 * the non-empty system and residual groups are placed under the root node. Cleaning runs 10, 11
 * (CleanTask), 12 (RuleTreeTask) and 13. The size counters are shared state that releaseNode moves
 * from totalSize and selectedSize into cleanedSize as nodes are cleaned.
 */
package com.welnetra.master.fileclean.clean;

import android.content.Intent;
import android.content.res.Resources;

import com.welnetra.base.d.model.Listener;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.base.d.model.Subscriber;
import com.welnetra.base.Asserts;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.util.StringUtils;
import com.welnetra.base.AppContext;
import com.welnetra.data.tree.TreeObserver;
import com.welnetra.master.base.item.AppItem;
import com.welnetra.master.base.report.Stopwatch;
import com.welnetra.master.fileclean.model.AppRulesData;
import com.welnetra.master.fileclean.model.TagData;
import com.welnetra.master.fileclean.model.FileCleanModel;
import com.welnetra.master.fileclean.model.cache.CacheEntry;
import com.welnetra.master.fileclean.model.cache.SystemCacheModel;
import com.welnetra.master.fileclean.scan.CleanScanTask;
import com.welnetra.master.fileclean.scan.ScanController;
import com.welnetra.master.fileclean.sort.RuleIndexComparator;
import com.welnetra.master.fileclean.tree.RuleTreeCallback;
import com.welnetra.master.fileclean.tree.RuleTreeTask;
import com.welnetra.master.memboost.model.applist.CleanWhiteList;
import com.welnetra.master.task.TaskHost;
import com.welnetra.master.utils.HistoryClearStore;
import com.welnetra.ui.host.ModelHost;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import mobi.dlclean.boost.R;

public class StandardCleanController extends ModelHost implements TaskHost {
    /**
     * Attached only to systemGroup's listeners, in startScan.
     */
    final Listener<AppItem, Object> childListener;
    private final Subscriber cleanerCallback;
    com.welnetra.master.fileclean.tree.RuleTreeTask cleaner;
    private final RuleTreeCallback cleanCallback;

    /**
     * Nodes still to clean: prepareClean fills it, cleanSystemCache takes the system group out,
     * and the remainder goes to the RuleTreeTask.
     */
    final ArrayList<AppItem> cleanQueue;
    final ObjectListener scanListener;
    private final com.welnetra.master.fileclean.scan.CleanScanCallback deleteListener;
    /**
     * AppItems handed to CleanScanTask in runDeleter; cleared at scan start and when step 7 gets
     * code -1 or 2.
     */
    final ArrayList<AppItem> appListener;
    /**
     * Cleared when a scan starts and moved wholesale into cleanQueue by prepareClean; its size is
     * what getCount reports.
     */
    final ArrayList<AppItem> pendingNodes;

    private final ObjectListener taskListener;
    private final TreeObserver<AppItem> nodeObserver;
    private final Stopwatch timer;
    private AppItem rootNode;
    /**
     * Next step number for runState; 0 means no step is queued.
     */
    int step;

    /**
     * -1 means no ScanController request is outstanding; startDelete asserts this before taking a
     * new id.
     */
    int taskId;
    long totalSize;
    long selectedSize;

    private boolean scanning;

    boolean cleanRunning;

    /**
     * 清手机正在进行中
     */
    private boolean inClean;
    /**
     * Set by markCancelled and read by CleanTask to end after the system cache instead of cleaning
     * residual items.
     */
    boolean stopRequested;
    long cleanedSize;
    AppItem residualGroup;
    AppItem systemGroup;
    /**
     * Non-null while a CleanScanTask was started by runDeleter; cancelDelete cancels it.
     */
    com.welnetra.master.fileclean.scan.CleanScanTask cacheDeleter;
    com.welnetra.master.fileclean.model.AppRulesData residualModel;
    TagData systemCacheModel;

    /**
     * Creates the listener objects bound to this controller and passes FileCleanModel and TagData
     * to registerTypes.
     */
    private StandardCleanController() {
        this.nodeObserver = new ItemsChangeObserver(this);
        this.childListener = new SelectionSizeListener(this);
        this.appListener = new ArrayList();
        this.pendingNodes = new ArrayList();
        this.scanListener = new CacheScanListener(this);
        this.cleanerCallback = new DeepScanFinishListener(this);
        this.taskListener = new ResidualScanListener(this);
        this.deleteListener = new CleanScanCallbackImpl(this);
        this.cleanQueue = new ArrayList();
        this.cleanCallback = new CleanTreeCallback(this);
        this.timer = new Stopwatch();
        registerTypes(FileCleanModel.class, TagData.class);
    }

    /**
     * 缓存扫描的根节点
     */
    public AppItem getRootNode() {
        // Created on first use with type -1 and hooked to nodeObserver; release clears its
        // children but keeps the node.
        if (this.rootNode == null) {
            this.rootNode = new AppItem(-1);
            this.rootNode.getObservable().emit(this.nodeObserver);
        }
        return this.rootNode;
    }

    @Override
    public void addListener(ObjectListener listener) {
        this.getDispatcher().addListener(listener);
    }

    @Override
    public void removeListener(ObjectListener listener) {
        this.getDispatcher().removeListener(listener);
    }

    /**
     * pause begins the clean phase at step 10, while resume only sets stopRequested.
     */
    @Override
    public void pause() {
        this.startClean();
    }

    @Override
    public void resume() {
        this.markCancelled();
    }

    /**
     * The TaskHost getters report controller state: totalSize here, selectedSize from
     * getElapsedTime, root child count as progress, and cleanedSize from getTotal.
     */
    @Override
    public long getStartTime() {
        return this.totalSize;
    }

    @Override
    public int getProgress() {
        return this.getRootNode().getChildCount();
    }

    @Override
    public long getElapsedTime() {
        return this.selectedSize;
    }

    @Override
    public int getCount() {
        return this.pendingNodes.size();
    }

    @Override
    public long getTotal() {
        return this.cleanedSize;
    }

    @Override
    public Object getResult() {
        // Reads the field directly, so this is null until getRootNode has been called.
        return rootNode;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void reset() {

    }

    @Override
    public void create() {

    }

    @Override
    public void release() {
        InstanceCache.getInstance(ScanController.class).getBridge().removeListener(this.taskListener);
        this.getRootNode().clearChildren();
    }

    @Override
    public void start() {
        // Calling start again while a scan is running fails the state assertion instead of
        // restarting.
        if (this.scanning) {
            Asserts.checkState(false);
        } else {
            this.step = 1;
            this.runState(0);
        }
    }

    @Override
    public void stop() {
        // Step 9 runs cancelDelete, which stops whatever scan work is outstanding.
        this.step = 9;
        this.runState(0);
    }

    public void startClean() {
        if (this.inClean) {
            Asserts.checkState(false);
        } else {
            this.step = 10;
            this.runState(0);
        }
    }

    public void markCancelled() {
        this.stopRequested = true;
    }

    /**
     * Returns true as soon as the package name or any of the given paths is in CleanWhiteList.
     * With paths null, only the package is checked; an empty package name fails the assertion.
     */
    static boolean isProtected(String packageName, Collection<String> paths) {
        Asserts.checkState(!StringUtils.isEmpty(packageName));
        ArrayList pathList = new ArrayList();
        pathList.add(packageName);
        if (paths != null) {
            pathList.addAll(paths);
        }

        CleanWhiteList whiteList = InstanceCache.getInstance(CleanWhiteList.class);
        Iterator iterator = pathList.iterator();
        String path;

        // Walks the combined list in order and returns false once it is exhausted without a match.
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            path = (String) iterator.next();
        } while (!whiteList.containsApp(path));

        return true;
    }

    /**
     * Moves the node's size (value key 3, default 0) from the totals to cleanedSize. For example,
     * a selected node of 500 with totalSize 2000 and selectedSize 800 leaves 1500 and 300, and
     * cleanedSize grows by 500.
     */
    void releaseNode(AppItem node) {
        long value = node.getValue(3, Long.valueOf(0L)).longValue();
        this.totalSize -= value;
        if (node.isSelected()) {
            this.selectedSize -= value;
        }

        this.cleanedSize = this.cleanedSize + value;
        HistoryClearStore.addHistoryClearSize(value);
        AppItem parent = node.getParent();

        if (parent != null) {
            parent.removeChild(node);

            // Remove ancestors that became empty, stopping at the root node
            while (true) {
                AppItem grand = parent.getParent();
                if (grand == null || parent.getChildCount() != 0) {
                    return;
                }

                grand.removeChild(parent);
                if (grand == this.getRootNode()) {
                    return;
                }

                parent = grand;
            }
        }
    }

    // Runs queued steps until one has to wait (returns 1) or no next step is set
    int runState(int code) {
        int state;
        // Codes pass from one step to the next. For example, cancelDelete with nothing running
        // returns 2 with step 7, runDeleter clears appListener and sets step 8, and finishScanning
        // then clears the root and dispatches event 4.
        do {
            state = this.step;
            this.step = 0;
            switch (state) {
                case 1:
                    Asserts.checkState(code == 0);
                    code = this.startScan();
                    break;
                case 3:
                    Asserts.checkState(code == 0);
                    code = this.startDeepScan();
                    break;
                case 4:
                    code = this.finishScan(code);
                    break;
                case 5:
                    Asserts.checkState(code == 0);
                    code = this.waitForScanners();
                    break;
                case 6:
                    Asserts.checkState(code == 0);
                    code = this.startDelete();
                    break;
                case 7:
                    code = this.runDeleter(code);
                    break;
                case 8:
                    code = this.finishScanning(code);
                    break;
                case 9:
                    Asserts.checkState(code == 0);
                    code = this.cancelDelete();
                    break;
                case 10:
                    Asserts.checkState(code == 0);
                    code = this.prepareClean();
                    break;
                case 11:
                    Asserts.checkState(code == 0);
                    code = this.cleanSystemCache();
                    break;
                case 12:
                    Asserts.checkState(code == 0);
                    code = this.cleanResidual();
                    break;
                case 13:
                    code = this.finishClean(code);
                    break;
                default:
                    Asserts.checkArgument(false);
            }
        } while (code != 1 && this.step != 0);

        return code;
    }

    /**
     * Resets the counters and builds the two group nodes (title under key 1, true under key 10, 2
     * or 3 under key 13). The groups are not attached to the root until finishScanning, which
     * attaches only non-empty ones.
     */
    private int startScan() {
        this.scanning = true;
        this.cleanRunning = false;
        this.totalSize = 0L;
        this.selectedSize = 0L;

        Resources resources = AppContext.getResources();
        this.systemGroup = new AppItem(1);
        this.systemGroup.setValue(1, resources.getString(R.string.system_cache_title));
        this.systemGroup.setValue(10, Boolean.valueOf(true));
        this.systemGroup.setValue(13, 2);
        this.systemGroup.getListeners().addListener(this.childListener);

        this.residualGroup = new AppItem(1);
        this.residualGroup.setValue(1, resources.getString(R.string.residual_cache_group_title));
        this.residualGroup.setValue(10, Boolean.valueOf(true));
        this.residualGroup.setValue(13, 3);
        this.appListener.clear();
        this.pendingNodes.clear();
        this.taskId = -1;
        this.dispatch(1, null);
        this.timer.markStart("StandardClean.ScanTime");
        // Step 3 starts the SystemCacheModel scan.
        this.step = 3;
        return 0;
    }

    /**
     * Returns 1, so runState stops here until it is re-entered after scanListener has been told of
     * the result.
     */
    private int startDeepScan() {
        SystemCacheModel cacheModel = InstanceCache.getInstance(SystemCacheModel.class);
        cacheModel.addResultListener(this.scanListener);
        cacheModel.requestScan(false);
        return 1;
    }

    /**
     * Rebuilds totalSize from SystemCacheModel's entries while adding each entry's size to the
     * group's key-3 total. For example, entries of 100 and 250 give totalSize 350 and raise the
     * group size by 350.
     */
    final void collectCacheItems() {
        SystemCacheModel cacheModel = InstanceCache.getInstance(SystemCacheModel.class);
        ArrayList<CacheEntry> entries = cacheModel.getCacheEntries();
        this.totalSize = 0L;

        for (int i = 0; i < entries.size(); ++i) {
            CacheEntry cacheEntry = entries.get(i);
            AppItem cacheItem = new AppItem(0);
            cacheItem.setValue(0, cacheEntry.packageName);
            cacheItem.setValue(1, cacheEntry.name);
            long cacheSize = cacheEntry.size;
            cacheItem.setValue(3, Long.valueOf(cacheSize));
            // Children start unselected (key 10 false), while both groups start with true.
            cacheItem.setValue(10, Boolean.valueOf(false));
            this.systemGroup.addChild(cacheItem);
            this.systemGroup.setValue(3, Long.valueOf(this.systemGroup.getValue(3,
                    Long.valueOf(0L)).longValue() + cacheSize));
            this.totalSize += cacheSize;
        }
    }

    private int finishScan(int code) {
        // Goes on to step 5 only with code 0 while still scanning; an error code or a stop goes to
        // step 8 with the same code.
        if (code == 0 && this.scanning) {
            this.step = 5;
        } else {
            this.step = 8;
        }

        return code;
    }

    /**
     * Waits on TagData first and then AppRulesData, each fetched lazily. While a model is not
     * dirty, cleanerCallback is added to its tracker and 1 is returned. Step 6 follows only when
     * both report dirty.
     */
    private int waitForScanners() {

        if (this.systemCacheModel == null) {
            this.systemCacheModel = InstanceCache.getInstance(TagData.class);
        }

        if (!this.systemCacheModel.isDirty()) {
            this.systemCacheModel.getTracker().addItem(this.cleanerCallback);
            return 1;
        } else {
            if (this.residualModel == null) {
                this.residualModel = InstanceCache.getInstance(AppRulesData.class);
            }

            if (!this.residualModel.isDirty()) {
                this.residualModel.getTracker().addItem(this.cleanerCallback);
                return 1;
            } else {
                this.step = 6;
                return 0;
            }
        }
    }

    /**
     * Allows only one outstanding request: it takes a new id, listens on the ScanController bridge
     * with taskListener, calls removeTask with that id and waits.
     */
    private int startDelete() {
        Asserts.checkState(this.taskId == -1);
        this.taskId = ScanController.nextRequestId();
        ScanController cleanScanner = InstanceCache.getInstance(ScanController.class);
        cleanScanner.getBridge().addListener(this.taskListener);
        cleanScanner.removeTask(this.taskId);
        return 1;
    }

    /**
     * Ends scanning. An outstanding ScanController request is passed to resumeTask, or a running
     * CleanScanTask is cancelled, and either way runState waits. With neither running, it goes
     * straight to step 7 with code 2.
     */
    private int cancelDelete() {
        this.scanning = false;
        this.cleanRunning = true;
        InstanceCache.getInstance(SystemCacheModel.class).removeResultListener(this.scanListener);
        int result;
        if (this.taskId != -1) {
            InstanceCache.getInstance(ScanController.class).resumeTask(this.taskId);
            result = 1;
        } else if (this.cacheDeleter != null) {
            this.cacheDeleter.cancel();
            result = 1;
        } else {
            this.step = 7;
            result = 2;
        }

        return result;
    }

    /**
     * Resets stopRequested and cleanedSize for this run; cleanQueue must be empty, so a previous
     * clean must have used it up.
     */
    private int prepareClean() {
        this.stopRequested = false;
        this.inClean = true;
        this.cleanedSize = 0L;
        Asserts.checkState(this.cleanQueue.isEmpty());
        this.cleanQueue.addAll(this.pendingNodes);
        this.pendingNodes.clear();
        this.timer.markStart("StandardClean.CleanTime");
        this.step = 11;
        return 0;
    }

    /**
     * The system group is cleaned first and separately by CleanTask, and is removed from the queue
     * so the RuleTreeTask never receives it.
     */
    private int cleanSystemCache() {
        int result;
        if (this.cleanQueue.contains(this.systemGroup)) {
            this.cleanQueue.remove(this.systemGroup);
            (new CleanTask(this)).execute();
            result = 1;
        } else {
            this.step = 12;
            result = 0;
        }

        return result;
    }

    private int cleanResidual() {
        int result;
        if (this.cleanQueue.isEmpty()) {
            this.step = 13;
            result = 0;
        } else {
            // Together with the next lines, this only asserts that cleaner is still null, so one
            // RuleTreeTask can be started per controller.
            result = 0;
            if (this.cleaner == null) {
                result = 1;
            }

            Asserts.checkState(result != 0);
            this.cleaner = new RuleTreeTask(this.cleanCallback);
            this.cleaner.execute(this.cleanQueue);
            result = 1;
        }

        return result;
    }

    /**
     * On code 0 it sorts the root and puts non-empty groups first, marked selected and collapsed.
     * The system group goes at index 0, and the residual group follows at 1, or at 0 when there is
     * no system group.
     */
    private int finishScanning(int code) {
        this.scanning = false;
        switch (code) {
            case 0:
                AppItem rootNode = this.getRootNode();
                rootNode.sortChildren(new RuleIndexComparator());
                int i = 0;
                if (this.systemGroup != null && this.systemGroup.getChildCount() > 0) {
                    this.systemGroup.sortChildren(new RuleIndexComparator());
                    this.systemGroup.setSelected(true);
                    this.systemGroup.setCollapsed(true);
                    rootNode.insertChild(0, this.systemGroup);
                    i = 0 + 1;
                }

                if (this.residualGroup != null && this.residualGroup.getChildCount() > 0) {
                    this.residualGroup.sortChildren(new RuleIndexComparator());
                    this.residualGroup.setSelected(true);
                    this.residualGroup.setCollapsed(true);
                    rootNode.insertChild(i, this.residualGroup);
                }

                this.dispatch(3, null);
                break;
            // Code 2 drops all results and reports event 4; other codes only do the shared cleanup
            // below.
            case 2:
                this.getRootNode().clearChildren();
                this.dispatch(4, null);
        }

        // Runs for every code so the residual-scan listener and the scan timer never outlive the
        // scan.
        InstanceCache.getInstance(ScanController.class).getBridge().removeListener(this.taskListener);
        this.timer.stopAndReport("StandardClean.ScanTime");
        return code;
    }

    /**
     * Codes -1 and 2 discard appListener and finish the scan. Code 0 finishes at once when the
     * list is empty, otherwise starts a CleanScanTask on it and waits. Any other code fails the
     * assertion.
     */
    private int runDeleter(int code) {
        int result;
        switch (code) {
            case -1:
            case 2:
                this.appListener.clear();
                this.step = 8;
                result = code;
                break;
            case 0:
                if (this.appListener.isEmpty()) {
                    this.step = 8;
                    result = code;
                } else {
                    Asserts.checkState(this.cacheDeleter == null);
                    this.cacheDeleter = new CleanScanTask(this.deleteListener);
                    this.cacheDeleter.execute(this.appListener);
                    result = 1;
                }
                break;
            default:
                Asserts.checkState(false);
                result = -1;
        }

        return result;
    }

    /**
     * Clearing inClean allows startClean to run again; the code is passed through unchanged to
     * runState.
     */
    private int finishClean(int code) {
        this.inClean = false;
        this.timer.stopAndReport("StandardClean.CleanTime");
        this.dispatch(13, null);
        return code;
    }
}
