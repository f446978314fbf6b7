/*
 * Holds a placement id, a listener and a soft reference to the context, and creates a
 * LoadingDialog on that same reference when built.
 */
package com.obmetra.dl.internal.offer;

import android.content.Context;

import com.obmetra.dl.AdListener;
import com.obmetra.dl.internal.ads.LoadingDialog;

import java.lang.ref.SoftReference;

public final class OfferLoader {
	/**
	 * Held softly, so the context may be cleared under memory pressure.
	 */
	private final SoftReference<Context> contextRef;
	private final String placementId;

	private LoadingDialog loadingDialog;
	private AdListener listener;

	public OfferLoader(SoftReference<Context> contextRef, String placementId) {
		this.contextRef = contextRef;
		this.placementId = placementId;
		// The field is always null in a new object, so every new loader creates its own dialog.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this.contextRef);
		}
	}

	public final void setListener(AdListener ad) {
		listener = ad;
	}
}
