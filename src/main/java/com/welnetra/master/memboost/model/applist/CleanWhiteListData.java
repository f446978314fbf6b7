/*
 * Holds the package-name set that CleanWhiteList persists, at data version 0.
 */
package com.welnetra.master.memboost.model.applist;

import com.welnetra.data.VersionedData;

import java.util.HashSet;

public class CleanWhiteListData extends VersionedData {

    @Override
    protected int version() {
        return 0;
    }
    private HashSet<String> apps;

    public HashSet<String> apps() {

        // Created lazily, so apps() never returns null.
        if (apps == null) {
            apps = new HashSet<>(100);
        }
        return apps;

    }

}
