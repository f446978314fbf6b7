/*
 * Gson-mapped cleaning configuration holding one global AppRule and a set of per-package AppRules,
 * each reached through a getter/setter pair of the same name. The set is created only when the
 * collection setter first runs, so appRules() returns null until that setter or deserialization
 * fills it.
 */
package com.welnetra.master.fileclean.config;

import com.google.gson.annotations.SerializedName;
import com.welnetra.data.VersionedData;
import com.welnetra.master.fileclean.config.model.AppRule;
import com.welnetra.master.fileclean.config.model.AppRuleSet;

import java.util.Collection;

public class CleanConfig extends VersionedData {
    @SerializedName("global")
    private AppRule global;
    @SerializedName("apps")
    private AppRuleSet apps;

    public AppRuleSet appRules() {
        return apps;
    }

    /**
     * Merges into the existing set rather than replacing it; a rule whose pkg is already present
     * replaces the stored rule.
     */
    public void appRules(Collection<? extends AppRule> apps) {
        if (null == this.apps) {
            this.apps = new AppRuleSet();
        }
        this.apps.addAll(apps);
    }

    public AppRule globalRules() {
        return global;
    }

    public void globalRules(AppRule rule) {
        global = rule;
    }

    /* VersionedData: version of config bundle */
    @Override
    protected int version() {
        return 1;
    }
}
