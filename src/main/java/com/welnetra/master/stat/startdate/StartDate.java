/*
 * Stores one long date in the preference file "stsd"; loadDate returns 0 when nothing has been
 * saved.
 */
package com.welnetra.master.stat.startdate;

import com.welnetra.data.PreferenceStorage;

public class StartDate extends PreferenceStorage {

    protected StartDate() {
        super("stsd");
    }

    public boolean saveDate(long date) {
        return getPreferences().edit().putLong("_)(_P_B_P_T_%$_", date).commit();
    }

    public long loadDate() {
        return getPreferences().getLong("_)(_P_B_P_T_%$_", 0);
    }
}
