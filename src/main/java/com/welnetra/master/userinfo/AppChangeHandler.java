package com.welnetra.master.userinfo;

import com.welnetra.data.PreferenceStorage;

/**
 * Keeps the user token that the registration received, and whether the installed apps changed
 * since the app list was last sent.
 */
public class AppChangeHandler extends PreferenceStorage {

    protected AppChangeHandler() {
        super("AppChangeHandler");
    }

    public String getUserToken() {
        return getPreferences().getString("user_token", "");
    }

    public String getToken() {
        return getUserToken();
    }

    boolean saveUserToken(String token) {
        return getPreferences().edit().putString("user_token", token).commit();
    }

    /**
     * The list counts as changed until it has been sent once.
     */
    boolean isChanged() {
        return getPreferences().getBoolean("apps_changed", true);
    }

    public boolean markChanged(boolean changed) {
        return getPreferences().edit().putBoolean("apps_changed", changed).commit();
    }
}
