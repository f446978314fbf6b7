/*
 * Holds the system package names that SystemAppsList fills, at data version 0.
 */
package com.welnetra.master.memboost.model.applist;

import com.welnetra.data.VersionedData;

import java.util.Collection;
import java.util.HashSet;

public class SystemAppsData extends VersionedData {

    @Override
    protected int version() {
        return 0;
    }

    private HashSet<String> systemApps;

    public Collection<String> systemApps() {
        // Created lazily with an initial capacity of 500, and the live set is returned, so
        // additions land in it.
        if (systemApps == null) {
            systemApps = new HashSet<>(500);
        }
        return systemApps;
    }

}
