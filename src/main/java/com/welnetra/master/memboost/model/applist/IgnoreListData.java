/*
 * Data at version 0 that holds a map from package name to a Boolean flag.
 */
package com.welnetra.master.memboost.model.applist;

import com.welnetra.data.VersionedData;

import java.util.HashMap;

public class IgnoreListData extends VersionedData {

    @Override
    protected int version() {
        return 0;
    }
    private HashMap<String, Boolean> ignoreList;

    public HashMap<String, Boolean> ignoreList() {
        // Created on first access while null, so callers always get a map.
        if (ignoreList == null) {
            ignoreList = new HashMap<>();
        }
        return ignoreList;
    }

}
