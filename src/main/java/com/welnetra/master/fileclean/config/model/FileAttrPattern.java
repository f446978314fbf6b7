/*
 * Gson-mapped file attribute condition of a Rule: integer type and mode codes plus lists of Bounds
 * for size, access time, modification time and count. A list whose key is absent from the JSON
 * stays null, so callers must check it before iterating.
 */
package com.welnetra.master.fileclean.config.model;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;

public class FileAttrPattern {
    @SerializedName("type")
    private Integer type;
    @SerializedName("mode")
    private Integer mode;
    /**
     * Several Bounds may be given for one attribute, hence a collection per attribute.
     */
    @SerializedName("size")
    private Collection<Bounds> size;
    @SerializedName("atime")
    private Collection<Bounds> atime;
    @SerializedName("mtime")
    private Collection<Bounds> mtime;
    @SerializedName("count")
    private Collection<Bounds> count;

    public Integer getType() {
        return type;
    }

    public Integer getMode() {
        return mode;
    }

    public Collection<Bounds> getSize() {
        return size;
    }

    public Collection<Bounds> getAtime() {
        return atime;
    }

    public Collection<Bounds> getMtime() {
        return mtime;
    }

    public Collection<Bounds> getCount() {
        return count;
    }
}
