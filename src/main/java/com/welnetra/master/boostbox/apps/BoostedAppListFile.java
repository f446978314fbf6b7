package com.welnetra.master.boostbox.apps;

import com.welnetra.data.PersistentData;
import com.welnetra.master.model.DataFile;

/**
 * Persists an AppCache under the data file name boosted_app_list.
 */
@DataFile(name = "boosted_app_list")
public class BoostedAppListFile extends PersistentData<AppCache> {
	protected BoostedAppListFile() {
		super(AppCache.class);
	}
}
