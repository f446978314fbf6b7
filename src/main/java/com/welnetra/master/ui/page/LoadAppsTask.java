package com.welnetra.master.ui.page;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.welnetra.base.AppContext;
import com.welnetra.base.Asserts;
import com.welnetra.base.task.BackgroundTask;
import com.welnetra.master.model.AppItem;

import java.util.Collections;
import java.util.List;

/**
 * An asynchronous task that queries the installed apps on the device.
 */
class LoadAppsTask extends BackgroundTask<Void, AppItem, Integer> {
    final WhiteListPage page;

    LoadAppsTask(WhiteListPage page) {
        this.page = page;
    }

    /**
     * Queries the installed apps.
     *
     * @param param not needed
     */
    @Override
    protected void runInBackground(Void param) {
        // Items are handed out one by one through publishProgress and added in onProgressUpdate.
        queryInstalledApps(param);
    }

    /**
     * Finishes the task after all apps have been queried.
     *
     * @param result not used
     */
    @Override
    protected void onPostExecute(Integer result) {
        notifyFinished(result);
    }

    /**
     * Builds the list as each app record is obtained on the background task.
     *
     * @param progress a partial chunk of the final data set representing one app
     */
    @Override
    protected void onProgressUpdate(AppItem progress) {
        addApp(progress);
    }

    /**
     * Queries for the list's data set of app records.
     *
     * @param ignored not used.
     */
    protected void queryInstalledApps(Void ignored) {
        final PackageManager pm = AppContext.getPackageManager();

        List<PackageInfo> packages = null;
        try {
            packages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception e) {
            // If rethrow returns, packages stays null, the loop is skipped and completion is still
            // reported.
            Asserts.rethrow(e);
        }

        if (packages != null) {
            for (PackageInfo pkg : packages) {

                // Checked once per package, so stop() ends the query early; items already
                // published remain in the list.
                if (page.stopped) {
                    break;
                }

                ApplicationInfo info = pkg.applicationInfo;
                if (info != null) {
                    // Packages without a sourceDir are left out.
                    if (info.sourceDir == null) {
                        continue;
                    }

                    Drawable icon = null;
                    final String name;
                    final String label;
                    // This app's own package is never listed.
                    if (!info.packageName.equals(AppContext.getAppContext().getPackageName())) {
                        AppItem appItem = new AppItem();
                        name = info.packageName;
                        label = info.loadLabel(pm).toString().trim();

                        // The label holds the package name, which the store is queried with, while
                        // the sort key holds the display label the adapter shows.
                        appItem.setLabel(name);
                        appItem.setSortKey(label);

                        try {
                            // Loading the icon may run out of memory; the item then has no icon.
                            icon = info.loadIcon(pm);
                        } catch (OutOfMemoryError e) {
                            icon = null;
                        }
                        appItem.setIcon(icon);
                        appItem.setSelected(page.store.containsPackage(appItem.getLabel()));
                        publishProgress(appItem);
                    }
                }
            }
        }
        // The result is null; notifyFinished ignores it.
        postResult(null); // Report that this task is done.
    }

    protected void addApp(AppItem app) {
        if (app != null) {
            if (app.isSelected()) {
                // Because Collections.sort is stable, this front insertion only decides order
                // among items that compare equal. The list is re-sorted after every insertion.
                page.apps.add(0, app);
            } else {
                page.apps.add(app);
            }
            Collections.sort(page.apps);
        }
    }

    /**
     * Notifies the listener and handles any final housekeeping tasks, as needed.
     *
     * @param result not used
     */
    protected void notifyFinished(Integer result) {
        // onComplete runs before onLoadDone, so before the list may be shown.
        if (page.onComplete != null) {
            page.onComplete.run();
        }

        page.onLoadDone();
    }
}
