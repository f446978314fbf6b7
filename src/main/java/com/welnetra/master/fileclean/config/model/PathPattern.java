/*
 * Gson-mapped path condition: a base path and a pattern string, with integer codes for the pattern
 * kind, the storage kind and case sensitivity. Case sensitivity is an Integer code rather than a
 * boolean, and each field is null when the JSON omits it.
 */
package com.welnetra.master.fileclean.config.model;

import com.google.gson.annotations.SerializedName;

public class PathPattern {
    @SerializedName("path")
    private String path;
    @SerializedName("pattern")
    private String pattern;
    @SerializedName("pattern_type")
    private Integer patternType;
    @SerializedName("storage_type")
    private Integer storageType;
    @SerializedName("case_sensitive")
    private Integer caseSensitive;

    public String getPath() {
        return path;
    }

    public String getPattern() {
        return pattern;
    }

    public Integer getPatternType() {
        return patternType;
    }

    public Integer getStorageType() {
        return storageType;
    }

    public Integer getCaseSensitive() {
        return caseSensitive;
    }
}
