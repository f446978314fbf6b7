/*
 * Gson-mapped tag with an id and display name; desc is read from JSON but has no getter.
 */
package com.welnetra.master.fileclean.config.model;

import com.google.gson.annotations.SerializedName;

public class Tag {
    @SerializedName("tag_id")
    private Long tagId;
    @SerializedName("name")
    private String name;
    @SerializedName("desc")
    private String desc;

    public Long getTagId() {
        return tagId;
    }

    public String getName() {
        return name;
    }
}
