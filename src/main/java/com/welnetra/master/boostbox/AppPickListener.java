/*
 * Launches an app picked from a boost box once the boosted-app list's tracker fires this
 * subscriber. The row sets packageName before registering, so setPackageName must come first.
 */
package com.welnetra.master.boostbox;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.Subscriber;
import com.welnetra.master.boostbox.apps.AppCache;
import com.welnetra.master.boostbox.apps.BoostedAppListFile;
import com.welnetra.master.stat.Statistics;

class AppPickListener implements Subscriber {

    final BoostBoxCategoryView row;

    AppPickListener(BoostBoxCategoryView row) {
        this.row = row;
    }

    private String packageName;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void onEvent() {
        AppCache appCache = (AppCache) InstanceCache.getInstance(BoostedAppListFile.class).getAppCache();
        // Marks the package as true in the shared app cache map before launching it.
        appCache.appHashMap().put(packageName, true);
        BoostBoxUtil.launchBoxApp(packageName,null);

        Statistics.trackEvent("BoostBox.ClickAppInAPBox");
        Statistics.trackEvent("BoostBox.ClickAppInBox","Entry","APPManagerBox");

    }
}
