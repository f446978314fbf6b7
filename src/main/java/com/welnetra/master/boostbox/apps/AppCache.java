/*
 * Holds a map from string keys to Boolean flags inside a VersionedData record, reporting version 0
 * and creating the map lazily so the first appHashMap() call never returns null.
 */
package com.welnetra.master.boostbox.apps;

import com.welnetra.data.VersionedData;

import java.util.HashMap;

public class AppCache extends VersionedData {
    private HashMap<String, Boolean> appHashMap;
    @Override
    protected int version() {
        return 0;
    }

    public HashMap<String, Boolean> appHashMap() {
        if (appHashMap == null) {
            appHashMap = new HashMap<>();
        }
        return appHashMap;
    }
}
