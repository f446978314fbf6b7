package com.welnetra.master.boostbox.apps;

import com.welnetra.data.PersistentData;
import com.welnetra.master.base.model.DataFile;

/**
 * Persists an AppCache under the data file name boosted_app_list.
 */
@DataFile(name = "boosted_app_list")
public class BoostedAppListFile extends PersistentData<AppCache> {
	protected BoostedAppListFile() {
		super(AppCache.class);
	}

	public AppCache getAppCache() {
		return getData();
	}

	/**
	 * The apps launched from a box are written when the box closes. Nothing is fired here: the
	 * launch listeners stay subscribed and would run again.
	 */
	public void onBoxClosed() {
		save();
	}
}
