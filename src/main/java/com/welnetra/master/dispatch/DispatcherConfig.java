/*
 * Gson model of the dispatcher response; of its two serialized fields, only the server URL from
 * key b is read elsewhere.
 */
package com.welnetra.master.dispatch;

import com.google.gson.annotations.SerializedName;

public final class DispatcherConfig {
    @SerializedName("a")
    private int mAllowNetwork;

    @SerializedName("b")
    private String mServerUrl;

    public String getServerUrl() {
        return mServerUrl;
    }
}
