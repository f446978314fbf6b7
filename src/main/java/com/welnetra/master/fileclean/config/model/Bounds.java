/*
 * Gson-mapped bound condition: an operation code plus two pairs of integers, read from the short
 * JSON keys op, ru, rv, lu and lv. Every field is a nullable Integer, so a key missing from the
 * JSON reads back as null.
 */
package com.welnetra.master.fileclean.config.model;

import com.google.gson.annotations.SerializedName;

public class Bounds {
    @SerializedName("op")
    private Integer operation;
    @SerializedName("ru")
    private Integer rightU;
    @SerializedName("rv")
    private Integer rightV;
    @SerializedName("lu")
    private Integer leftU;
    @SerializedName("lv")
    private Integer leftV;

    public Integer getOperation() {
        return operation;
    }

    public Integer getRightV() {
        return rightV;
    }

    public Integer getRightU() {
        return rightU;
    }

    public Integer getLeftV() {
        return leftV;
    }

    public Integer getLeftU() {
        return leftU;
    }
}
