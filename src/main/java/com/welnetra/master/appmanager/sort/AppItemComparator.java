package com.welnetra.master.appmanager.sort;

import com.welnetra.master.base.item.AppItem;

import java.util.Comparator;

/**
 * Orders the system apps of the app manager by label (value 1), ignoring case, then by size
 * (value 3), largest first.
 */
public class AppItemComparator implements Comparator<AppItem> {

    @Override
    public int compare(final AppItem p1, final AppItem p2) {
        final int byName = p1.getValue(1, "").compareToIgnoreCase(p2.getValue(1, ""));
        if (byName != 0) {
            return byName;
        }
        final long l1 = p1.getValue(3, Long.valueOf(0L)).longValue();
        final long l2 = p2.getValue(3, Long.valueOf(0L)).longValue();
        return l1 < l2 ? 1 : l1 > l2 ? -1 : 0;
    }
}
