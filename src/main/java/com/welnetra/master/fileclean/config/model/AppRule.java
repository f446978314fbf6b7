/*
 * Gson-mapped rules for one app package: its package name, alternative package names and the list
 * of Rules that apply to it. The revision and version fields are read from JSON but have no getter
 * here.
 */
package com.welnetra.master.fileclean.config.model;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;

public class AppRule {
    @SerializedName("pkg")
    private String pkg;
    @SerializedName("pkg_alias")
    private Collection<String> pkgAlias;
    @SerializedName("rules")
    private Collection<Rule> rules;
    @SerializedName("revision")
    private Integer revision;
    @SerializedName("version")
    private Integer version;

    public String getPkg() {
        return pkg;
    }

    public Collection<String> getPkgAlias() {
        return pkgAlias;
    }

    public Collection<Rule> getRules() {
        return rules;
    }
}
