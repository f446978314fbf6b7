/*
 * Runnable posted to the SDK handler that hands a loaded ad list, with the owner's placement id,
 * to the listener captured at construction rather than the owner's current one.
 */
package com.obmetra.dl.internal.loader;

import com.obmetra.dl.AdListener;

import java.util.List;

final class SuccessNotifier implements Runnable {
    private AdListener listener;
    private AdLoader owner;
    /**
     * Raw List, passed unchecked to onLoaded.
     */
    private List results;

    SuccessNotifier(AdLoader param, AdListener callback, List result) {
        owner = param;
        listener = callback;
        results = result;
    }

    @Override
    public final void run() {
        listener.onLoaded(results, owner.placementId);
    }
}
