package com.obmetra.dl.internal.offer;

import android.content.Context;

import com.obmetra.dl.AdException;
import com.obmetra.dl.AdRequest;
import com.obmetra.dl.internal.ads.AdRequester;
import com.obmetra.dl.internal.ads.ExecutorHolder;
import com.obmetra.dl.internal.ads.database.AdDatabase;
import com.obmetra.dl.internal.callback.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * One load for a placement, run on the shared executor. While the placement's last server answer
 * is under 24 h old and the database holds enough ads, the ads come from the database; else from
 * the ad server, and are stored.
 */
public final class OfferRequester implements Callback {

	private static final long FRESH_MS = 24 * 60 * 60 * 1000L;

	private final Context context;
	private final String placementId;
	private final int count;
	private final OfferCallback callback;

	public OfferRequester(Context context, String placementId, int count, OfferCallback callback) {
		this.context = context;
		this.placementId = placementId;
		this.count = count;
		this.callback = callback;
	}

	@Override
	public void execute() {
		ExecutorHolder.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				request();
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void request() {
		try {
			AdDatabase.getInstance();
			AdDatabase.deleteExpired();
			List<OfferInfo> ads = new ArrayList<>();
			long lastRequest = OfferUtils.getLongPref(context, "lastRequestTime" + placementId, 0L);
			if (System.currentTimeMillis() - lastRequest < FRESH_MS) {
				ads = AdDatabase.queryAll();
			}
			if (ads.size() < count) {
				ads = (List<OfferInfo>) new AdRequester(placementId, count).loadAds(placementId);
				for (OfferInfo ad : ads) {
					AdDatabase.saveAd(ad);
				}
			}
			List<AdRequest> result = new ArrayList<>();
			for (int i = 0; i < ads.size() && i < count; i++) {
				OfferInfo ad = ads.get(i);
				AdRequest request = new AdRequest();
				request.setTitle(ad.getTitle());
				request.setPkg(ad.getPkg());
				request.setCategory(ad.getCategory());
				request.setCampaign(ad.getOfferId());
				result.add(request);
			}
			callback.onSuccess(result);
		} catch (AdException e) {
			callback.onError(e);
		} catch (Exception e) {
			e.printStackTrace();
			callback.onError(AdException.INTERNAL_ERROR);
		}
	}
}
