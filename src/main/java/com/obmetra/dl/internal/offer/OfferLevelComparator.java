/*
 * Raw Comparator that orders OfferInfo2 by level, highest first: compare(level 5, level 2) returns
 * 2 - 5 = -3.
 */
package com.obmetra.dl.internal.offer;

import java.util.Comparator;

final class OfferLevelComparator implements Comparator {
	@Override
	public final int compare(Object first, Object second) {
		OfferInfo2 firstOffer = (OfferInfo2) first;
		OfferInfo2 secondOffer = (OfferInfo2) second;
		return secondOffer.level - firstOffer.level;
	}
}
