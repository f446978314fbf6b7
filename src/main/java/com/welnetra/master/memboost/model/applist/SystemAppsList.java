package com.welnetra.master.memboost.model.applist;

import com.welnetra.data.PersistentData;
import com.welnetra.master.memboost.model.DataFile;

@DataFile(name = "sad")
public class SystemAppsList extends PersistentData<SystemAppsData> {


    protected SystemAppsList() {
        super(SystemAppsData.class);

        // Flags the data as loaded and dirty right after construction, before any read.
        setLoaded();
        setDirty();
    }
}
