/*
 * Raw Comparator for sorting AppItem objects: compare casts both arguments and delegates to
 * compareRules, so sorting anything other than AppItem fails with ClassCastException.
 */
package com.welnetra.master.fileclean.sort;

import com.welnetra.master.base.item.AppItem;

import java.util.Comparator;

public class RuleIndexComparator implements Comparator {
    @Override
    public int compare(final Object p1, final Object p2) {
        return compareRules((AppItem) p1, (AppItem) p2);
    }

    // Order by type ascending, then by the value at key 3, largest first
    public int compareRules(final AppItem p1, final AppItem p2) {
        if (p1.type < p2.type) {
            return -1;
        } else if (p1.type > p2.type) {
            return 1;
        }
        // Items with no value at key 3 count as 0, so at equal type an item holding 10 sorts
        // before one holding nothing.
        final long l1 = p1.getValue(3, Long.valueOf(0L)).longValue();
        final long l2 = p2.getValue(3, Long.valueOf(0L)).longValue();
        return l1 < l2 ? 1 : l1 > l2 ? -1 : 0;
    }
}
