package com.obmetra.dl.internal.offer;

import java.io.Serializable;

/**
 * One tracking offer inside an OfferInfo, as OfferInfo.parseOffers reads it.
 */
public class OfferInfo2 implements Serializable {
	public String loopOid;
	public String offerId;
	public int level;
	public String source;
	public String sourceId;
	public int statsValue;
	public String payoutType;
	public boolean success;
}
