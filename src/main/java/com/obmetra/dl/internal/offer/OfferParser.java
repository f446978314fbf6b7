package com.obmetra.dl.internal.offer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the ad server's answer: {"ads": [...]}, each ad keyed by the ads table's column names and
 * carrying its tracking offers in an "offers" array.
 */
public final class OfferParser {

	public static List<OfferInfo> parseOffers(String body) throws JSONException {
		List<OfferInfo> result = new ArrayList<>();
		JSONArray ads = new JSONObject(body).optJSONArray("ads");
		for (int i = 0; ads != null && i < ads.length(); i++) {
			JSONObject json = ads.getJSONObject(i);
			OfferInfo ad = new OfferInfo();
			ad.setAppInfoId(json.optInt("app_info_id"));
			ad.setTitle(json.optString("title"));
			ad.setTransactionId(json.optString("transactionId"));
			ad.setIconUrl(json.optString("icon_url"));
			ad.setCoverUrl(json.optString("cover_url"));
			ad.setDesc(json.optString("desc"));
			ad.setRating(json.optString("rating"));
			ad.setFavors(json.optString("favors"));
			ad.setPkg(json.optString("package_name"));
			ad.setImpTemp(json.optString("imp_temp"));
			ad.setClickTemp(json.optString("click_temp"));
			ad.setCategory(json.optString("category"));
			ad.setOfferId(json.optString("offer_id"));
			ad.setUuid(json.optString("uuid"));
			ad.setExtraInfo(json.optString("extra_info"));
			JSONArray offers = json.optJSONArray("offers");
			ad.setOffers(ad.parseOffers(offers == null ? null : offers.toString()));
			result.add(ad);
		}
		return result;
	}
}
