/*
 * Persists a set of package names in WhiteListData's ObservableSet and calls save() after each
 * change.
 */
package com.welnetra.master.memboost.model.applist;

import com.welnetra.data.PersistentData;
import com.welnetra.master.memboost.model.DataFile;

@DataFile(name = "rawl")
public class WhiteList extends PersistentData<WhiteListData> {

    protected WhiteList() {
        super(WhiteListData.class);
    }

    public void addWhite(String pkg) {
        getData().whiteList().add(pkg);
        save();
    }

    public void removeWhite(String pkg) {
        // A null name changes nothing and saves nothing.
        if(pkg != null){
            getData().whiteList().remove(pkg);
            save();
        }
    }
}
