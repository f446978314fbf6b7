/*
 * Serializable model of one offer. It holds display data (title, icon, cover image, URLs),
 * stored-state fields (create time, referrer and click status) and a list of OfferInfo2
 * candidates. parseOffers turns a JSON array into such a list without storing it, setOffers stores
 * one, and getBestOffer picks from the stored list. Equality and hashing use bundleId alone, so
 * two offers with the same bundle count as one in sets and map keys, whatever their other fields.
 */
package com.obmetra.dl.internal.offer;

import android.text.TextUtils;

import com.obmetra.dl.internal.config.BaseInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfferInfo extends BaseInfo implements Serializable {
	/**
	 * Defaults to "3" until setType changes it.
	 */
	private String type = "3";
	private int id;
	private String name;
	private String desc;
	private int payout;
	private String category;
	private String sourceId;
	private String extra;
	private String bundleId;
	private int ctr;
	private int statsValue;
	private String landingUrl;
	private int weight;

	private String url;
	private String icon;
	private String imageUrl;
	private String trackUrl;
	private String title;
	private String extraInfo;
	private String subTitle;
	private String pkg;
	private int rank;
	private String payoutType;

	/**
	 * Null until setOffers runs; parseOffers returns its list without assigning it here.
	 */
	private List<OfferInfo2> offers;

	private String transactionId;
	private String rating;
	private String favors;
	private String impTemp;
	private String clickTemp;
	/**
	 * These referrer and click fields, like weight, rank and payout, have only setters in this
	 * class.
	 */
	private int referrerCacheTime;
	private String referrerValue;
	private String createTime;
	private int referrerStatus;
	private int referrerRetryCount;
	private int clickStatus;
	private String offerId;
	private String uuid;

	/**
	 * The ad's id is the app_info_id column.
	 */
	public void setAppInfoId(int appInfoId) {
		// setAppInfoId and setId write the same field, so whichever runs last wins.
		this.id = appInfoId;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getIconUrl() {
		return icon;
	}

	public void setIconUrl(String iconUrl) {
		// setIconUrl and setIcon both write icon, which getIconUrl reads back.
		this.icon = iconUrl;
	}

	/**
	 * The cover is the ad's image, read back through getImageUrl.
	 */
	public void setCoverUrl(String coverUrl) {
		this.imageUrl = coverUrl;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getFavors() {
		return favors;
	}

	public void setFavors(String favors) {
		this.favors = favors;
	}

	public String getImpTemp() {
		return impTemp;
	}

	public void setImpTemp(String impTemp) {
		this.impTemp = impTemp;
	}

	public String getClickTemp() {
		return clickTemp;
	}

	public void setClickTemp(String clickTemp) {
		this.clickTemp = clickTemp;
	}

	public void setReferrerCacheTime(int referrerCacheTime) {
		this.referrerCacheTime = referrerCacheTime;
	}

	public void setReferrerValue(String referrerValue) {
		this.referrerValue = referrerValue;
	}

	/**
	 * Epoch milliseconds as decimal text, set when the ad is stored.
	 */
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setReferrerStatus(int referrerStatus) {
		this.referrerStatus = referrerStatus;
	}

	public void setReferrerRetryCount(int referrerRetryCount) {
		this.referrerRetryCount = referrerRetryCount;
	}

	public void setClickStatus(int clickStatus) {
		this.clickStatus = clickStatus;
	}

	public String getOfferId() {
		return offerId;
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public List<OfferInfo2> getOffers() {
		return offers;
	}

	public void setLandingUrl(String landingUrl) {
		this.landingUrl = landingUrl;
	}

	public List<OfferInfo2> parseOffers(String text) {
		// Null or empty text gives null, but "[]" gives an empty list, so callers must handle
		// both.
		if (TextUtils.isEmpty(text)) {
			return null;
		} else {
			List<OfferInfo2> result = new ArrayList<>();
			// If an element is not a JSON object, the loop stops there and the entries parsed
			// before it are still returned; text that is not a JSON array gives an empty list.
			try {
				JSONArray jsonList = new JSONArray(text);
				for (int i = 0; i < jsonList.length(); i++) {
					JSONObject jsonObject = jsonList.getJSONObject(i);
					// The opt reads turn missing keys into "" for strings, 0 for ints and false
					// for success instead of failing, so {"offer_id":"a"} gives level 0 and
					// success false. The keys mix snake_case and camelCase.
					OfferInfo2 offerInfo = new OfferInfo2();
					offerInfo.loopOid = jsonObject.optString("loopOid");
					offerInfo.offerId = jsonObject.optString("offer_id");
					offerInfo.level = jsonObject.optInt("level");
					offerInfo.source = jsonObject.optString("source");
					offerInfo.sourceId = jsonObject.optString("sourceId");
					offerInfo.statsValue = jsonObject.optInt("statsValue");
					offerInfo.payoutType = jsonObject.optString("payout_type");
					offerInfo.success = jsonObject.optBoolean("success", false);
					result.add(offerInfo);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;
		}
	}

	public String getTitle() {
		return title;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setOffers(List<OfferInfo2> offers) {
		this.offers = offers;
	}

	public String getPkg() {
		return pkg;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getDesc() {
		return desc;
	}

	public void setPayout(int payout) {
		this.payout = payout;
	}

	public void setPayoutType(String payoutType) {
		this.payoutType = payoutType;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getUrl() {
		return url;
	}

	public void setCtr(int ctr) {
		this.ctr = ctr;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public int getId() {
		return id;
	}

	public void setStatsValue(int statsValue) {
		this.statsValue = statsValue;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getBundleId() {
		return bundleId;
	}

	/**
	 * Writes the same field as setCoverUrl.
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getType() {
		return type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}

	public String getCategory() {
		return category;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLandingUrl() {
		return landingUrl;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getTrackUrl() {
		return trackUrl;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public int getCtr() {
		return ctr;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getStatsValue() {
		return statsValue;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setTrackUrl(String trackUrl) {
		this.trackUrl = trackUrl;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public OfferInfo2 getBestOffer() {
		// Returns the first candidate with success true, in list order; if none succeeded, the
		// first candidate; null if the list is null or empty. For example, [A false, B true, C
		// true] gives B, and [A false, B false] gives A.
		if (offers != null && offers.isEmpty() == false) {
			for (OfferInfo2 i : offers) {
				if (i.success == true) {
					return i;
				}
			}
			return offers.get(0);
		} else {
			return null;
		}
	}

	@Override
	public boolean equals(Object obj) {
		boolean result;
		if (obj instanceof OfferInfo) {
			OfferInfo another = (OfferInfo) obj;
			// TextUtils.equals treats two null bundleIds as equal, which matches hashCode
			// returning 0 for null.
			result = TextUtils.equals(bundleId, another.getBundleId());
		} else {
			// Objects that are not OfferInfo fall back to BaseInfo's equals.
			result = super.equals(obj);
		}
		return result;
	}

	@Override
	public int hashCode() {
		return bundleId == null ? 0 : bundleId.hashCode();
	}

	@Override
	public String toString() {
		// Prints name and bundleId, which are fields separate from title and pkg.
		return "title=" + name + "||" + "pkg=" + bundleId;
	}
}
