/*
 * Combines two persisted stores, the clean rules in ScanRecordData and the last scan time in
 * ScanTimeData, and reports their readiness through the stores' dirty states. Each store's tracker
 * has a subscriber that clears the matching synced flag and calls startLoad. startLoad starts a
 * store's load only when that flag is clear and the store is not yet dirty, then sets the flag.
 * Callers can wait on joined event sources over one or both trackers, and can read the rules and
 * the timestamp.
 */
package com.welnetra.master.fileclean.model;

import com.welnetra.base.app.App;
import com.welnetra.base.d.model.JoinedEventSource;
import com.welnetra.base.d.model.Subscriber;
import com.welnetra.data.DirtyTrackedData;
import com.welnetra.master.fileclean.config.CleanConfig;
import com.welnetra.master.fileclean.config.model.AppRule;
import com.welnetra.master.fileclean.config.model.AppRuleSet;

public class FileCleanModel extends DirtyTrackedData {

    /**
     * Set when a store's load has been started; each tracker listener clears its flag before
     * calling startLoad again.
     */
    boolean appSynced, globalSynced;
    private Subscriber appSyncListener = new Subscriber() {
        @Override
        public void onEvent() {
            appSynced = false;
            startLoad();
        }
    };
    private Subscriber globalSyncListener = new Subscriber() {
        @Override
        public void onEvent() {
            globalSynced = false;

            // Unless App.getUpgradeType() returns 1, the stored timestamp is replaced with the
            // current time and saved before the reload.
            if (App.getUpgradeType() != 1) {
                timeData.hasAsyncFlag();
            }
            startLoad();
        }
    };
    private final ScanRecordData appData = new ScanRecordData();
    final ScanTimeData timeData;
    private JoinedEventSource appSyncSource, syncSource;

    protected FileCleanModel() {
        // The field initializers have already built appData and both listeners, so its tracker can
        // take the subscriber here.
        appData.getTracker().addItem(appSyncListener);

        timeData = new ScanTimeData();
        timeData.getTracker().addItem(globalSyncListener);
    }


    @Override
    protected void startLoad() {
        // check loading

        if (isDirty()) {
            // isDirty() here is the combined check, which is true only when both stores are dirty.
            markDirty();
        }

        // The dirty check skips a store that already reports dirty, and the flag keeps a repeated
        // call from starting the same load twice.
        if (!appSynced && !appData.isDirty()) {
            appSynced = true;
            appData.startLoad();
        }
        if (!globalSynced && !timeData.isDirty()) {
            globalSynced = true;
            timeData.startLoad();
        }

    }

    @Override
    public boolean isDirty() {
        // Both stores must be dirty; one store alone gives false.
        return appData.isDirty() && timeData.isDirty();
    }

    /**
     * True once the rules have been read.
     */
    public boolean isAppSynced() {
        return appData.isDirty();
    }

    /**
     * Fires once the rules have been read; a listener added after that runs at once.
     */
    public JoinedEventSource getAppSyncSource() {
        // Created on the first call and reused, so every caller gets the same source.
        if (appSyncSource == null) {
            appSyncSource = new JoinedEventSource(appData.getTracker());
        }
        return appSyncSource;
    }

    /**
     * True once both the rules and the scan time have been read.
     */
    public boolean isSynced() {
        return isDirty();
    }

    /**
     * Fires once both the rules and the scan time have been read.
     */
    public JoinedEventSource getSyncSource() {
        // Joins both trackers; created once on the first call.
        if (syncSource == null) {
            syncSource = new JoinedEventSource(appData.getTracker(), timeData.getTracker());
        }
        return syncSource;
    }

    public long getTimestamp() {
        // getFileName returns the stored timestamp; on first use it stores and saves the current
        // time and returns that instead.
        return timeData.getFileName();
    }

    public AppRuleSet getAppRules() {
        // Both rule getters read appData and return null while no CleanConfig data is present.
        AppRuleSet rules = null;
        CleanConfig data = appData.getData();
        if (data != null) {
            rules = data.appRules();
        }
        return rules;
    }

    public AppRule getGlobalRules() {
        AppRule rule = null;
        CleanConfig data = appData.getData();
        if (data != null) {
            rule = data.globalRules();
        }
        return rule;
    }
}
