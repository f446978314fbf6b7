/*
 * Row model for the add page: an app entry with flags for whether it is a system app and whether
 * the user has marked it added.
 */
package com.welnetra.master.boostbox;

import com.welnetra.master.boostbox.apps.AppInfo;

class BoostBoxAddItem extends AppInfo {
    /**
     * Set by the loader and used as the second sort key.
     */
    boolean systemApp;
    /**
     * Drives both the sort order and which drawable the row's button shows.
     */
    boolean added = false;
    final BoostBoxAddPage page;

    public BoostBoxAddItem(BoostBoxAddPage page, String packageName) {
        super(packageName);
        this.page = page;
    }

}
