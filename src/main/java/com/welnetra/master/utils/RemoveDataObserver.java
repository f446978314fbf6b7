/*
 * Forwards the system's storage-free completion flag to an optional callback and ignores the
 * package name.
 */
package com.welnetra.master.utils;

import com.welnetra.base.event.Callback;

final class RemoveDataObserver extends android.content.pm.IPackageDataObserver.Stub {

    final Callback callback;

    RemoveDataObserver(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onRemoveCompleted(String packageName, boolean succeeded) {
        if (callback != null) {
            callback.accept(succeeded);
        }
    }
}
