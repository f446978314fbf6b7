/*
 * Gson-mapped single cleaning rule: it points to a Tag through tagId, carries integer codes for
 * type, result and level, and matches files through a list of PathPatterns and one
 * FileAttrPattern. AppRule holds a collection of these.
 */
package com.welnetra.master.fileclean.config.model;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;

public class Rule {
    /**
     * All fields are boxed, so any of them is null when missing from the JSON and unboxing in a
     * caller can throw.
     */
    @SerializedName("rule_id")
    private Long ruleId;
    @SerializedName("tag_id")
    private Long tagId;
    @SerializedName("type")
    private Integer type;
    @SerializedName("result")
    private Integer result;
    @SerializedName("level")
    private Integer level;
    @SerializedName("path_patterns")
    private Collection<PathPattern> pathPatterns;
    @SerializedName("file_attr_pattern")
    private FileAttrPattern fileAttrPattern;

    public Long getRuleId() {
        return ruleId;
    }

    public Long getTagId() {
        return tagId;
    }

    public Integer getType() {
        return type;
    }

    public Integer getResult() {
        return result;
    }

    public Integer getLevel() {
        return level;
    }

    public Collection<PathPattern> getPathPatterns() {
        return pathPatterns;
    }

    public FileAttrPattern getFileAttrPattern() {
        return fileAttrPattern;
    }
}
