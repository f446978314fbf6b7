/*
 * Pairs one Rule with the app rule it belongs to, copying the rule id, the app's package name and
 * its package alias collection when constructed; FileScanner reads the id and package name when
 * building native rules and writing log messages.
 */
package com.welnetra.master.fileclean.jni;

import com.welnetra.master.fileclean.config.model.AppRule;
import com.welnetra.master.fileclean.config.model.Rule;

import java.util.Collection;

public class ScanRule {
    private final long ruleId;
    private final Rule rule;
    private final String pkgName;
    private final Collection<String> paths;

    public ScanRule(final Rule rule, final AppRule appRule) {
        this.ruleId = rule.getRuleId();
        this.rule = rule;
        this.pkgName = appRule.getPkg();
        this.paths = appRule.getPkgAlias();
    }

    public long getRuleId() {
        return ruleId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public Collection<String> getPaths() {
        return paths;
    }

    public Rule getRule() {
        return rule;
    }
}
