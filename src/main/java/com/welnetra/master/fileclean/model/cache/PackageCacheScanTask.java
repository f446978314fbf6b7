/*
 * Measures the cache size of each installed package, one package at a time, and reports each
 * result and the end of the scan to listeners on its reporter. runInBackground loads the package
 * list, and scanNextPackage then asks for one package's sizes. The size callback passes the result
 * to reportCacheSize on the task's executor, which publishes progress and only then requests the
 * next package, either at once or 100 ms later on the main thread. packageIndex and currentAppInfo
 * carry the position between these steps, so only one size request is outstanding at a time.
 */
package com.welnetra.master.fileclean.model.cache;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import com.welnetra.base.AppContext;
import com.welnetra.base.Asserts;
import com.welnetra.base.MainThread;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.event.Callback;
import com.welnetra.base.event.Triple;
import com.welnetra.base.d.model.ObjectEventSource;
import com.welnetra.base.task.BackgroundTask;
import com.welnetra.base.util.SdkVersion;
import com.welnetra.master.base.report.PackageUtil;
import com.welnetra.master.memboost.model.applist.CleanWhiteList;
import com.welnetra.master.utils.PackageSizeUtils;

import java.util.List;
import java.util.concurrent.Executor;

public class PackageCacheScanTask extends BackgroundTask<Void, Triple<ApplicationInfo, String, Long>, Integer> {
    /**
     * Result codes passed to postResult; onPostExecute maps only RESULT_CANCELLED to a cancel
     * event, so RESULT_FAILED ends as SCAN_DONE just like RESULT_OK.
     */
    private static final int RESULT_OK = 0;
    private static final int RESULT_FAILED = -1;
    private static final int RESULT_CANCELLED = 2;

    private PackageManager packageManager;
    private List<PackageInfo> installedPackages = null;
    /**
     * Index of the next package to examine in installedPackages; it advances before the size
     * request returns, so each package is measured at most once.
     */
    private int packageIndex;
    private final String ownPackageName = AppContext.getAppContext().getPackageName();
    /**
     * When true, each next package is requested 100 ms after the previous report instead of at
     * once.
     */
    private boolean scanDelayed = false;

    private ObjectEventSource reporter;
    private ApplicationInfo currentAppInfo;

    /**
     * Scans the installed packages; the input is not used.
     */
    @Override
    protected void runInBackground(Void input) {
        scanInstalledPackages();
    }

    public void setScanDelayed(boolean scanDelayed) {
        this.scanDelayed = scanDelayed;
    }

    @Override
    protected void onPreExecute() {
        // scanInstalledPackages relies on this field being set here.
        packageManager = AppContext.getPackageManager();
    }

    private void scanInstalledPackages() {

        if (isCancelled()) {
            postResult(RESULT_CANCELLED);
        } else {
            try {
                // GET_UNINSTALLED_PACKAGES also lists packages that were removed but kept their
                // data.
                installedPackages = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            } catch (Exception e) {
                // If rethrow returns instead of throwing, the scan ends with RESULT_FAILED.
                Asserts.rethrow(e);
                postResult(RESULT_FAILED);
                return;
            }

            // A null list ends the scan as failed, which listeners still see as SCAN_DONE.
            if (installedPackages == null) {
                postResult(RESULT_FAILED);
            } else {
                scanNextPackage();
            }
        }
    }

    /**
     * Runs on the task's executor once a size arrives. Publishing before moving on keeps
     * currentAppInfo pointing at the reported package, because the next package is only looked up
     * when scanNextPackage runs again.
     */
    private void reportCacheSize(String pkgName, long cacheSize) {
        publishProgress(new Triple<ApplicationInfo, String, Long>(currentAppInfo, pkgName, cacheSize));
        if (!scanDelayed) {
            scanNextPackage();
        } else {
            // Delayed mode spaces the requests out; for example, 50 measured packages add at least
            // 5 seconds of waiting (50 × 100 ms).
            MainThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanNextPackage();
                }
            }, 100);
        }
    }

    /**
     * Moves to the next package that needs measuring, starts its size request and returns true. It
     * returns false after posting RESULT_CANCELLED on cancel, or RESULT_OK once the list is used
     * up. Packages without ApplicationInfo, whitelisted packages and this app itself are skipped
     * inside the loop with no request.
     */
    final boolean scanNextPackage() {
        while (packageIndex < installedPackages.size()) {
            // Cancellation is checked once per package, so a cancel takes effect at the next step
            // and does not stop a size request already pending.
            if (isCancelled()) {
                postResult(RESULT_CANCELLED);
                return false;
            }

            PackageInfo pkgInfo = installedPackages.get(packageIndex);
            this.currentAppInfo = pkgInfo.applicationInfo;
            if (currentAppInfo == null) {
                packageIndex++;
                continue;
            }

            String name = currentAppInfo.packageName.trim();

            // if it is in cleaning white list, skip this app.
            Class<CleanWhiteList> clazz = CleanWhiteList.class;
            CleanWhiteList whiteList = InstanceCache.getInstance(clazz);
            if (whiteList.containsApp(name) || name.equals(ownPackageName)) {
                packageIndex++;
                continue;
            }

            // Captured now so the callback, on whatever thread it arrives, hands the result back
            // to this task's executor.
            final Executor executor = getExecutor();
            PackageSizeUtils.getPackageSize(name, new Callback<PackageStats>() {
                @Override
                public void accept(final PackageStats stats) {
                    // No stats (a package the system gives no sizes for) count as an empty cache,
                    // so the scan still goes on to the next package.
                    long cacheSize = 0;
                    if (stats != null) {
                        if (SdkVersion.isSdkAtLeast(17) && stats.cacheSize == 12288) {
                            // From API 17 on, a cache of exactly 12288 bytes counts as empty.
                            cacheSize = 0;
                        } else {
                            cacheSize = stats.cacheSize;
                        }
                    }
                    final long size = cacheSize;
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            reportCacheSize(name, size);
                        }
                    });
                }
            });
            // Advanced before returning so that the chained call from reportCacheSize starts at
            // the following package.
            packageIndex++;
            return true;
        }
        postResult(RESULT_OK);
        return false;
    }

    /**
     * Fires SCAN_CANCELLED only for RESULT_CANCELLED; every other result, including RESULT_FAILED,
     * fires SCAN_DONE with no data.
     */
    @Override
    protected void onPostExecute(Integer result) {
        int what = SystemCacheModel.SCAN_DONE;
        switch (result) {
            case RESULT_CANCELLED:
                what = SystemCacheModel.SCAN_CANCELLED;
                break;
            default:
                break;
        }

        ObjectEventSource.fire(reporter, this, what, null);
    }

    /**
     * Fires SCAN_PROGRESS with the app label and size for every measured package. It fires
     * SCAN_ONE, which also carries the package name, only when the size is above zero, so SCAN_ONE
     * never reports an empty cache.
     */
    @Override
    protected void onProgressUpdate(
            Triple<ApplicationInfo, String, Long> value) {
        String name = PackageUtil.getAppLabel(value.first);
        PooledIntMap data = PooledIntMap.obtain()
                .put(SystemCacheModel.KEY_NAME, name)
                .put(SystemCacheModel.KEY_SIZE, value.third);
        ObjectEventSource.fire(reporter, this, SystemCacheModel.SCAN_PROGRESS, data);
        // The map is recycled right after firing, so listeners must copy what they need during the
        // event and must not keep the map.
        data.recycle();

        if (value.third.longValue() > 0) {
            PooledIntMap complete = PooledIntMap.obtain()
                    .put(SystemCacheModel.KEY_PACKAGE, value.second)
                    .put(SystemCacheModel.KEY_NAME, name)
                    .put(SystemCacheModel.KEY_SIZE, value.third);
            ObjectEventSource.fire(reporter, this, SystemCacheModel.SCAN_ONE, complete);
            complete.recycle();
        }
    }

    /**
     * Created lazily; listeners must be added through this method before the task fires, since the
     * events go to this same instance.
     */
    public ObjectEventSource getReporter() {
        if (reporter == null) {
            reporter = new ObjectEventSource();
        }

        return reporter;
    }
}
