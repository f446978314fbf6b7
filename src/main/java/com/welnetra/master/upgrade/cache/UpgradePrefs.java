package com.welnetra.master.upgrade.cache;

import com.welnetra.data.PreferenceStorage;

/**
 * Counts the declined prompts of automatic upgrade checks.
 */
public class UpgradePrefs extends PreferenceStorage {

    protected UpgradePrefs() {
        super("UpgradePrefs");
    }

    public int getCheckCount() {
        return getPreferences().getInt("declined_checks", 0);
    }

    public boolean incrementCheckCount() {
        return getPreferences().edit().putInt("declined_checks", getCheckCount() + 1).commit();
    }
}
