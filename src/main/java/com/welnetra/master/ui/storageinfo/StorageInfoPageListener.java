/*
 * Reacts to finished storage loads according to the page's pendingStep. Step 0 advances to 1, step
 * 2 makes the page update its data, and any other step is ignored.
 */
package com.welnetra.master.ui.storageinfo;

class StorageInfoPageListener implements StorageInfoListener {

    final StorageInfoPage page;

    StorageInfoPageListener(final StorageInfoPage page) {
        this.page = page;
    }

    @Override
    public void onStorageInfoChanged(final StorageInfo storageInfo) {
        switch (this.page.pendingStep) {
            case 0: {
                this.page.pendingStep = 1;
                break;
            }
            case 2: {
                this.page.updateData();
                break;
            }
        }
    }
}
