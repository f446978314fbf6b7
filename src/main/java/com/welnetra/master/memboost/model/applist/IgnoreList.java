/*
 * Persists package names as keys of IgnoreListData's map, saving after each add or remove.
 */
package com.welnetra.master.memboost.model.applist;

import com.welnetra.data.PersistentData;
import com.welnetra.master.memboost.model.DataFile;

@DataFile(name = "rail")
public class IgnoreList extends PersistentData<IgnoreListData> {

    protected IgnoreList() {
        super(IgnoreListData.class);
    }

    public void addIgnored(String pkg) {
        // Every key maps to false, and adding an existing name only overwrites its value.
        getData().ignoreList().put(pkg, false);
        save();
    }

    public void removeIgnored(String pkg) {
        getData().ignoreList().remove(pkg);
        save();
    }

}
