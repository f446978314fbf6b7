package com.obmetra.dl.internal.offer;

import com.obmetra.dl.AdException;
import com.obmetra.dl.AdRequest;

import java.util.List;

/**
 * Hears how an OfferRequester ended.
 */
public interface OfferCallback {
	void onSuccess(List<AdRequest> result);

	void onError(AdException errorCode);
}
