package com.welnetra.master.memboost.utils;

import com.welnetra.master.memboost.model.AppItem;

import java.util.Comparator;

/**
 * Comparator used to sort list of processes by memory
 */
public class ModelComparator implements Comparator<AppItem> {
    private final boolean reverse;

    /**
     * Create comparator instance
     * false: from small to large, true: from large to small
     */
    public ModelComparator(boolean r) {
        reverse = r;
    }

    /**
     * Checked items always sort before unchecked ones, whatever the direction. Within each group,
     * memory sorts ascending, or descending when reverse is set. Equal memory compares as 0.
     */
    @Override
    public int compare(AppItem a, AppItem b) {
        // Checked items come first
        if (a.isChecked() && !b.isChecked()) {
            return -1;
        }
        if (!a.isChecked() && b.isChecked()) {
            return 1;
        }
        boolean condition = a.getMemory() < b.getMemory();
        if (condition) {
            return reverse ? 1 : -1;
        }
        condition = a.getMemory() > b.getMemory();
        if (condition) {
            return !reverse ? 1 : -1;
        }
        return 0;
    }
}
