/*
 * Keeps a persisted set of package names from CleanWhiteListData. Each add or remove changes the
 * set returned by getData() and then calls save(), while containsApp only reads it.
 */
package com.welnetra.master.memboost.model.applist;

import android.text.TextUtils;

import com.welnetra.base.Asserts;
import com.welnetra.data.PersistentData;
import com.welnetra.master.memboost.model.DataFile;

@DataFile(name = "cwl")
public class CleanWhiteList extends PersistentData<CleanWhiteListData> {

    protected CleanWhiteList() {
        super(CleanWhiteListData.class);
    }

    public void addApp(String pkg) {
        Asserts.checkState(!TextUtils.isEmpty(pkg));

        // A null or empty name leaves the set alone and skips save(). A duplicate name leaves the
        // HashSet unchanged but is still saved.
        if (!TextUtils.isEmpty(pkg)) {
            getData().apps().add(pkg);
            save();
        }

    }

    public void removeApp(String pkg) {
        Asserts.checkState(!TextUtils.isEmpty(pkg));
        getData().apps().remove(pkg);
        save();
    }

    public boolean containsApp(String pkg) {
        return getData().apps().contains(pkg);
    }



}
