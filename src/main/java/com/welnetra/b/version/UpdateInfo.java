package com.welnetra.b.version;

import com.google.gson.annotations.SerializedName;

/**
 * 更新包信息
 */
public class UpdateInfo
{
    @SerializedName(value = "desc")
    private String desc;

    @SerializedName(value = "url")
    private String url;

    /**
     * Both getters return null when the response lacks desc or url.
     */
    public String getDesc()
    {
        return desc;
    }

    public String getUrl()
    {
        return url;
    }
}
