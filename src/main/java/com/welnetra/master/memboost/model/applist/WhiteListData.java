/*
 * Data at version 0 that keeps the package-name set in an ObservableSet.
 */
package com.welnetra.master.memboost.model.applist;

import com.welnetra.data.VersionedData;
import com.welnetra.data.tree.ObservableSet;

public class WhiteListData extends VersionedData {

    @Override
    protected int version() {
        return 0;
    }

    private ObservableSet<String> whiteList;

    public ObservableSet<String> whiteList() {

        // Built on first access while null, so whiteList() never returns null.
        if (whiteList == null) {
            whiteList = new ObservableSet<>();
        }
        return whiteList;
    }
}
