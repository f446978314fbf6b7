/*
 * Turns OfferRequester results into AdListener calls for one AdLoader. When a callback arrives on
 * the main thread, delivery is posted to AdSdk.handler as a Runnable; on any other thread the
 * listener is called directly on that thread. If the handler is null on the main thread, nothing
 * is delivered.
 */
package com.obmetra.dl.internal.loader;

import com.obmetra.dl.AdException;
import com.obmetra.dl.AdListener;
import com.obmetra.dl.AdRequest;
import com.obmetra.dl.AdSdk;
import com.obmetra.dl.internal.ads.DeviceInfo;
import com.obmetra.dl.internal.ads.Logger;
import com.obmetra.dl.internal.offer.OfferCallback;

import java.util.List;

final  class LoadCallbackAdapter implements OfferCallback {
    private AdLoader adLoader;

    LoadCallbackAdapter(AdLoader param) {
        adLoader = param;
    }

    @Override
    public final void onError(AdException errorCode) {
        Logger.error("load ad error:" + errorCode.getMessage());
        errorCode.printStackTrace();
        // With no listener, the error is only logged.
        if (adLoader.listener != null) {
            if (DeviceInfo.isMainThread()) {
                AdSdk.getInstance();
                if (AdSdk.handler != null) {
                    AdSdk.getInstance();
                    AdSdk.handler.post(new ErrorNotifier(adLoader, errorCode));
                }
            } else {
                adLoader.listener.onError(errorCode, adLoader.placementId);
            }
        }
    }

    @Override
    public final void onSuccess(List<AdRequest> result) {
        Logger.debug("-------onLoadSuccess-------" + result.size());
        Logger.debug("loadNet ad onNext," + "ad size=" + result.size());
        if (adLoader.listener != null) {
            // Only the first success of a load reaches the listener. An empty result still sets
            // loaded without calling the listener, so later non-empty results for that load are
            // dropped too.
            if (!adLoader.loaded) {
                adLoader.loaded = true;
                // The listener is captured here so that a posted delivery uses it even if a later
                // load replaces adLoader.listener.
                AdListener reference = adLoader.listener;
                if (reference != null) {
                    if (!result.isEmpty()) {
                        Logger.error("load ad success:size=" + result.size());
                        if (DeviceInfo.isMainThread()) {
                            AdSdk.getInstance();
                            if (AdSdk.handler != null) {
                                AdSdk.getInstance();
                                AdSdk.handler.post(new SuccessNotifier(adLoader, reference, result));
                            }
                        } else {
                            reference.onLoaded(result, adLoader.placementId);
                        }
                    }
                }
            } else {
                Logger.error("load ad has success,no need call listener anymore");
            }
        } else {
            // Both logs run on this path; the context check only adds a note that it was released.
            if (adLoader.contextRef.get() == null) {
                Logger.error("Context " + " has release");
            }
            Logger.error("ad listener has release");
        }
    }
}
