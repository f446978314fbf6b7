package com.welnetra.master.fileclean.sort;

import com.welnetra.master.base.item.AppItem;

import java.util.Comparator;

public class ScanOrderComparator implements Comparator {
    // Values at key 13 in scan order; values not listed sort last
    private static final int[] scanOrder = {5, 7, 6, 9, 10, 8, 3, 11, 1, 0};

    /**
     * Raw comparator. Both arguments must be AppItem, or the cast throws ClassCastException.
     */
    @Override
    public int compare(final Object p1, final Object p2) {
        return compareRules((AppItem) p1, (AppItem) p2);
    }

    /**
     * Returns the position in scanOrder, or scanOrder.length (10) when the value is not listed.
     * For example, 5 gives 0, 0 gives 9 and 4 gives 10.
     */
    private static int indexOfOrder(final int type) {
        for (int i = 0; i < scanOrder.length; i++) {
            if (scanOrder[i] == type) {
                return i;
            }
        }
        return scanOrder.length;
    }

    // Order by position in scanOrder, then by the value at key 3, largest first
    public int compareRules(final AppItem p1, final AppItem p2) {
        // A missing key 13 reads as 0, which is listed last, so it sorts just before unlisted
        // values.
        final int i1 = indexOfOrder(p1.getValue(13, Integer.valueOf(0)).intValue());
        final int i2 = indexOfOrder(p2.getValue(13, Integer.valueOf(0)).intValue());
        if (i1 < i2) {
            return -1;
        } else if (i1 > i2) {
            return 1;
        }
        final long l1 = p1.getValue(3, Long.valueOf(0L)).longValue();
        final long l2 = p2.getValue(3, Long.valueOf(0L)).longValue();
        // Uses explicit comparisons rather than subtraction, so large longs cannot overflow.
        return l1 < l2 ? 1 : l1 > l2 ? -1 : 0;
    }
}
