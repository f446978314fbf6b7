/*
 * Starts one ad request per load call and routes its result to the caller's AdListener. The
 * context is held through a soft reference, so the loader does not keep it alive. load builds a
 * fresh OfferRequester wired to a LoadCallbackAdapter, which reads listener, loaded and
 * placementId back from this object through package access. The OfferLoader tracker is built once
 * and given the listener again on each load.
 */
package com.obmetra.dl.internal.loader;

import android.content.Context;
import android.text.TextUtils;

import com.obmetra.dl.AdListener;
import com.obmetra.dl.internal.ads.Logger;
import com.obmetra.dl.internal.callback.Callback;
import com.obmetra.dl.internal.offer.OfferLoader;
import com.obmetra.dl.internal.offer.OfferRequester;

import java.lang.ref.SoftReference;

public final class AdLoader implements Loader {

    private Callback loader;
    private final OfferLoader tracker;
    /**
     * 原始上下文的软引用
     */
    final SoftReference<Context> contextRef;

    /**
     * Reset to false by each load and set by the adapter on the first success, so later successes
     * for that load do not reach the listener.
     */
    boolean loaded;
    AdListener listener;
    String placementId;
    private int maxCount;

    public AdLoader(Context context, String placementId, int maxCount) {
        contextRef = new SoftReference<>(context);
        this.placementId = placementId;

        // fall back to a single ad when no positive count is given
        if (maxCount > 0) {
            this.maxCount = maxCount;
        } else {
            this.maxCount = 1;
        }

        tracker = new OfferLoader(contextRef, placementId);
    }

    @Override
    public final void load(AdListener listener) {
        // On invalid input the call only logs and the listener is never called. maxCount is always
        // at least 1 after the constructor.
        if (contextRef.get() != null && !TextUtils.isEmpty(placementId) && maxCount > 0 && listener != null) {
            this.listener = listener;
            String placement = this.placementId;
            int count = this.maxCount;
            loader = new OfferRequester(contextRef.get(), placement, count, new LoadCallbackAdapter(this));
            // Reset before execute, so a callback that fires synchronously still sees false.
            this.loaded = false;
            tracker.setListener(listener);
            loader.execute();
        } else {
            Logger.error("load ad with invalid params");
        }
    }
}
