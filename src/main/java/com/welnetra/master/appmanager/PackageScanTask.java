/*
 * Scans installed packages in the background and turns each eligible one into an AppItem for
 * AppManagerPresenter. scanNextPackage requests one package's size, and the size callback runs
 * onStatsReceived on the task's executor. onStatsReceived publishes an item and calls
 * scanNextPackage again, so one size request is outstanding at a time and nextIndex carries the
 * position. Published items join the presenter's groups in addScannedItem. The final result (0
 * done, 2 cancelled, -1 no package list) re-enters the state machine at state 5.
 */
package com.welnetra.master.appmanager;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import com.welnetra.base.AppContext;
import com.welnetra.base.Asserts;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.event.Callback;
import com.welnetra.base.task.BackgroundTask;
import com.welnetra.base.util.FileUtils;
import com.welnetra.master.base.item.AppItem;
import com.welnetra.master.base.report.PackageUtil;
import com.welnetra.master.utils.AppPackageUtils;
import com.welnetra.master.utils.PackageSizeUtils;

import java.util.List;
import java.util.concurrent.Executor;

class PackageScanTask extends BackgroundTask<Void, AppItem, Integer> {

    private PackageManager packageManager;
    private String selfPackageName;
    private List<PackageInfo> installedPackages;
    private int nextIndex;
    final AppManagerPresenter presenter;

    PackageScanTask(AppManagerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onPreExecute() {
        packageManager = AppContext.getPackageManager();
        // Kept so scanNextPackage can skip this app itself.
        selfPackageName = AppContext.getAppContext().getPackageName();
    }

    @Override
    protected void runInBackground(Void input) {
        scanInstalledPackages(input);
    }

    protected void scanInstalledPackages(Void input) {
        try {
            PackageManager pm = packageManager;
            //noinspection deprecation
            installedPackages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception e) {
            // If rethrow returns, the list stays null and the scan reports -1.
            Asserts.rethrow(e);
            installedPackages = null;
        }

        if (installedPackages == null) {
            postResult(-1);
        } else {
            scanNextPackage();
        }
    }

    @Override
    protected void onProgressUpdate(AppItem item) {
        addScannedItem(item);
    }

    protected void addScannedItem(AppItem item) {
        // currentName holds the last scanned label, and event 2 passes it to listeners under key
        // 1.
        presenter.currentName = item.getValue(1, "");
        PooledIntMap map = PooledIntMap.obtain();
        map.put(1, presenter.currentName);
        presenter.dispatch(2, map);
        map.recycle();

        // 1: user app, 2: system app, 3: app that cannot be disabled
        switch (item.getValue(4, 0)) {
            case 1:
                presenter.userAppItems.addChild(item);
                break;
            case 2:
                presenter.systemAppItems.addChild(item);
                break;
            case 3:
                presenter.fixedAppItems.addChild(item);
                break;
            default:
                Asserts.checkArgument(false);
                break;
        }

        // Attached here so that checking a row or opening its details reaches the presenter's
        // selection and pending lists.
        item.getListeners().addListener(presenter.itemListener);
        item.getNotifier().addListener(presenter.updateListener);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onScanFinished(result);
    }

    protected void onScanFinished(Integer result) {
        // Results 0, 2 and -1 become commitGroups' result argument.
        presenter.state2 = 5;
        presenter.runStateMachine(result);
    }

    // Requests the size of the next eligible package; the callback continues the scan.
    private void scanNextPackage() {
        while (nextIndex < installedPackages.size()) {
            // Cancellation is checked only between packages, so a size request already sent still
            // calls back before the scan stops.
            if (isCancelled()) {
                postResult(2);
                return;
            }

            PackageInfo p = installedPackages.get(nextIndex);
            final String packageName = p.packageName;
            final ApplicationInfo info = PackageUtil.findApplicationInfo(packageName);
            // Skips this app itself, packages AppListSettings hides and disabled apps without
            // requesting a size.
            if (packageName.equals(selfPackageName)
                    || presenter.appInfoManager.isHidden(packageName) || AppPackageUtils.isAppDisabled(info)) {
                ++nextIndex;
                continue;
            }

            final Executor executor = getExecutor();
            // The callback re-posts to the task's executor, so onStatsReceived and the next scan
            // step run there rather than on the callback's thread.
            PackageSizeUtils.getPackageSize(packageName, new Callback<PackageStats>() {
                @Override
                public void accept(final PackageStats stats) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            onStatsReceived(packageName, info, stats);
                        }
                    });
                }
            });

            // Advanced before returning, so the next call resumes with the following package.
            ++nextIndex;
            return;
        }

        postResult(0);
    }

    final void onStatsReceived(String packageName, ApplicationInfo info, PackageStats stats) {
        String path = info.sourceDir;
        // A package without its source file gets no item, but the scan still moves on.
        if (path != null && FileUtils.fileExists(path)) {
            AppItem item = new AppItem(0);

            int type;
            // Cannot-disable wins first; a user-flagged app listed as preinstalled still lands in
            // the system group.
            if (presenter.appInfoManager.isCannotDisable(packageName)) {
                type = 3;
            } else if (!presenter.appInfoManager.isPreinstalled(packageName) && AppPackageUtils.isUserApp(info)) {
                type = 1;
            } else {
                type = 2;
            }

            item.setValue(4, type);
            item.setValue(0, packageName);
            // Sums code, cache and data bytes, e.g. 10 MB + 2 MB + 3 MB = 15 MB, which the
            // presenter credits to its freed total if the app is uninstalled.
            long size = stats.codeSize + stats.cacheSize + stats.dataSize;
            item.setValue(3, size);
            item.setValue(1, PackageUtil.getAppLabel(info));
            item.setValue(2, PackageUtil.getAppIcon(info));
            // Stores the enabled flag that the presenter's reset() compares against later.
            item.setValue(5, info.enabled);

            publishProgress(item);
        }

        scanNextPackage();
    }
}
