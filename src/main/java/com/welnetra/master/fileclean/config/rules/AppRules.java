package com.welnetra.master.fileclean.config.rules;

import com.google.gson.annotations.SerializedName;
import com.welnetra.data.VersionedData;

import java.util.Map;

/**
 * App names by package, read by Gson from the key "apps"; names the leftovers of apps that are
 * not installed.
 */
public class AppRules extends VersionedData {
    @SerializedName("apps")
    private Map<String, String> applications;

    /**
     * This is null when the key is absent from the JSON.
     */
    public Map<String, String> getApplications() {
        return applications;
    }

    @Override
    protected int version() {
        return 1;
    }
}
