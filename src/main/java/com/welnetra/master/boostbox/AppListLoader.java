/*
 * Loads the launchable apps that are not yet in the boost database on a background task and then
 * shows them on the add page. The background pass walks the installed packages and builds one item
 * per remaining app. The posted list goes to showApps, which stores it on the page, marks the
 * page's initial selection as added and sorts it. It then refreshes the page's adapter and empty
 * view.
 */
package com.welnetra.master.boostbox;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.welnetra.base.AppContext;
import com.welnetra.base.Asserts;
import com.welnetra.base.task.BackgroundTask;
import com.welnetra.master.boostbox.apps.BoostDatabase;
import com.welnetra.master.utils.AppPackageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * To load available apps asynchronously
 */
class AppListLoader extends BackgroundTask {
    /**
     * Page that supplies the reloadPending flag read during loading and receives the finished
     * list.
     */
    final BoostBoxAddPage page;

    AppListLoader(BoostBoxAddPage page) {
        this.page = page;
    }

    @Override
    protected void runInBackground(Object params) {
        // The parameter is cast to Void, so whatever is passed in is only checked as a Void and is
        // not otherwise used.
        loadInstalledApps((Void) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // The result is the list given to postResult in loadInstalledApps.
        showApps((List<BoostBoxAddItem>) result);
    }

    /**
     * Load all the apps that are not being added
     */
    protected void loadInstalledApps(Void params) {
        List<BoostBoxAddItem> list = new ArrayList<>();
        PackageManager pm = AppContext.getPackageManager();
        List<PackageInfo> packageList = null;
        try {
            // The GET_UNINSTALLED_PACKAGES flag also includes packages that were removed but still
            // have data kept.
            packageList = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception e) {
            // If this returns without throwing, packageList stays null and an empty list is still
            // posted.
            Asserts.rethrow(e);
        }
        if (packageList != null) {
            for (PackageInfo info : packageList) {
                // A pending reload stops the walk early, and the items gathered so far are still
                // posted below.
                if (page.reloadPending) {
                    break;
                }

                ApplicationInfo applicationInfo = info.applicationInfo;
                if (applicationInfo == null) {
                    continue;
                }
                String packageName = applicationInfo.packageName;
                // Apps already stored in the box database are skipped, so the list offers only
                // apps not yet added.
                if (BoostDatabase.getInstance().hasApp(packageName)) {
                    // Do not show added items in the list.
                    continue;
                }
                Intent intent = AppContext.getPackageManager().getLaunchIntentForPackage(packageName);
                // Packages with no launch intent, such as ones with no launcher activity, are left
                // out because the box can only start launchable apps.
                if (intent == null) {
                    continue;
                }
                BoostBoxAddItem item = new BoostBoxAddItem(page, packageName);
                // AppPackageUtils.isUserApp decides this flag, and showApps uses it to sort system
                // apps after user apps.
                item.systemApp = !AppPackageUtils.isUserApp(applicationInfo);
                list.add(item);
            }
        }
        postResult(list);
    }

    /**
     * Show the list just loaded
     */
    protected void showApps(List<BoostBoxAddItem> result) {
        page.items = result;
        // Entries in initialSelection are package names. A match starts that item in the added
        // state, so it sorts to the top and shows the remove button.
        if (page.initialSelection != null) {
            for (BoostBoxAddItem item : page.items) {
                if (page.initialSelection.contains(item.packageName)) {
                    item.added = true;
                }
            }
        }
        // Added items come first and user apps before system apps. For example, an added system
        // app sorts before a user app that is not added, because the added test runs first.
        // Collections.sort is stable, so items that compare equal keep the package manager's
        // order.
        Collections.sort(page.items, new Comparator<BoostBoxAddItem>() {
            @Override
            public int compare(BoostBoxAddItem lhs, BoostBoxAddItem rhs) {
                int result = 0;
                if (lhs.added && !rhs.added) {
                    result = -1;
                } else if (!lhs.added && rhs.added) {
                    result = 1;
                } else if (lhs.systemApp != rhs.systemApp) {
                    result = lhs.systemApp ? 1 : -1;
                }
                return result;
            }
        });
        page.adapter.notifyDataSetChanged();
        // The empty view is shown only when the filtered list has no items.
        page.emptyView.setVisibility(page.items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
