/*
 * Persisted clean rules (CleanConfig) stored under "fcrad", read from storage as soon as the
 * object is built and then marked loaded.
 */
package com.welnetra.master.fileclean.model;

import com.welnetra.data.PersistentData;
import com.welnetra.master.fileclean.config.CleanConfig;

@DataFile(name = "fcrad")
class ScanRecordData extends PersistentData<CleanConfig> {

    protected ScanRecordData() {
        super(CleanConfig.class);

        load();
        setLoaded();
        getTracker();
    }
}
