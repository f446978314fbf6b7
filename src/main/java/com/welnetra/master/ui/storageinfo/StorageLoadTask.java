/*
 * Runs StorageInfo.refreshStats off the UI thread, then calls notifyListener from onPostExecute so
 * listeners see the new figures on the UI thread.
 */
package com.welnetra.master.ui.storageinfo;

import android.os.AsyncTask;

// 异步加载
class StorageLoadTask extends AsyncTask<Void, Void, Void> {
    final StorageInfo info;

    StorageLoadTask(final StorageInfo info) {
        super();
        this.info = info;
    }

    @Override
    protected Void doInBackground(Void... params) {
        info.refreshStats();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        info.notifyListener();
    }
}
