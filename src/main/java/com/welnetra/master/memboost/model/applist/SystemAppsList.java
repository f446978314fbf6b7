/*
 * Builds the set of installed system package names from the package manager each time an instance
 * is constructed, not from stored data.
 */
package com.welnetra.master.memboost.model.applist;

import android.content.pm.ApplicationInfo;

import com.welnetra.base.AppContext;
import com.welnetra.data.PersistentData;
import com.welnetra.master.memboost.model.DataFile;

@DataFile(name = "sad")
public class SystemAppsList extends PersistentData<SystemAppsData> {


    protected SystemAppsList() {
        super(SystemAppsData.class);

        // Nothing is read from a file: the installed system apps fill the data here.
        data = new SystemAppsData();
        // Flags 0 requests no extra metadata. An app counts as a system app when FLAG_SYSTEM is
        // set in its flags bitmask.
        for (ApplicationInfo info : AppContext.getPackageManager().getInstalledApplications(0)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                data.systemApps().add(info.packageName);
            }
        }
        setLoaded();
        markDirty();
    }
}
