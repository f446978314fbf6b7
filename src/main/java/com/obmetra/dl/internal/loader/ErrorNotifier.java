/*
 * Runnable that LoadCallbackAdapter posts to the SDK handler to deliver a load error.
 */
package com.obmetra.dl.internal.loader;

import com.obmetra.dl.AdException;

final class ErrorNotifier implements Runnable {
    private AdException error;
    private AdLoader owner;

    ErrorNotifier(AdLoader param, AdException errorCode) {
        owner = param;
        error = errorCode;
    }

    @Override
    public final void run() {
        // owner.listener is read when the runnable runs, so it reaches whichever listener the
        // owner holds at that moment.
        owner.listener.onError(error, owner.placementId);
    }
}
