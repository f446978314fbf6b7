/*
 * Runs when an app in the box is activated. It records the package in the cached boosted-app map,
 * launches the app, logs events and closes the box through the controller. setPackageName must be
 * called before onEvent, because onEvent uses the stored name for every step.
 */
package com.welnetra.master.boostbox;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.Subscriber;
import com.welnetra.master.boostbox.apps.AppCache;
import com.welnetra.master.boostbox.apps.BoostedAppListFile;
import com.welnetra.master.stat.Statistics;

/**
 * Listener listen app activated event, to do post-process work
 *
 *
 */
class BoostBoxAppClickListener implements Subscriber {
    final BoostBoxController controller;
    /**
     * Holds the package set by the last setPackageName call. It stays null until that call.
     */
    private String packageName;

    BoostBoxAppClickListener(BoostBoxController controller) {
        this.controller = controller;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void onEvent() {
        ((AppCache) InstanceCache.getInstance(BoostedAppListFile.class).getData()).appHashMap().put(packageName, true);

        BoostBoxUtil.launchBoxApp(packageName, null);
        Statistics.trackEvent("BoostBox.ClickAppInDTBox");
        String entry = "DesktopBox";
        // The entry label sent with the event depends on whether the controller says the box was
        // opened from the float widget.
        if (controller.enteredFromFloat) {
            entry = "FloatWidgetBox";
        }
        Statistics.trackEvent("BoostBox.ClickAppInBox", "Entry", entry);
        // The box is closed last, after the launch and both events.
        controller.closeBoostBox();
    }
}
