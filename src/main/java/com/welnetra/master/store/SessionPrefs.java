package com.welnetra.master.store;

import com.welnetra.data.PreferenceStorage;

/**
 * The backend server url that the dispatcher lookup returned, and when it was fetched.
 */
public class SessionPrefs extends PreferenceStorage {

    protected SessionPrefs() {
        super("SessionPrefs");
    }

    public boolean saveText(String serverUrl) {
        return getPreferences().edit().putString("server_url", serverUrl).commit();
    }

    /**
     * Returns "" until a lookup has saved an url.
     */
    public String getText() {
        return getPreferences().getString("server_url", "");
    }

    public boolean saveTimestamp(long time) {
        return getPreferences().edit().putLong("server_url_time", time).commit();
    }

    public long getTimestamp() {
        return getPreferences().getLong("server_url_time", 0);
    }
}
