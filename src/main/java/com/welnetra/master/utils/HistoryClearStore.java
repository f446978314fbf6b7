/*
 * Keeps a running total of cleared history size in the "default" preferences file.
 */
package com.welnetra.master.utils;

import com.welnetra.base.util.Prefs;

public class HistoryClearStore {

    public static long getHistoryClearSize() {
        long size = Prefs.getLongIn("default", "history_clear_size", 0);
        // A negative stored total is reported as 0.
        return size >= 0 ? size : 0;
    }

    public static void addHistoryClearSize(long size) {
        // The raw stored value is used without clamping: 100 stored plus 50 gives 150, and a
        // negative size lowers the total.
        long total = Prefs.getLongIn("default", "history_clear_size", 0);
        total += size;
        Prefs.putLongIn("default", "history_clear_size", total);
    }
}
