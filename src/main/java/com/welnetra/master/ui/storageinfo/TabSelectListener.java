/*
 * Receives the clicked tab's id and its TextTabBar on every tab click.
 */
package com.welnetra.master.ui.storageinfo;

public interface TabSelectListener {
    void onTabSelected(final int p0, final TextTabBar p1);
}
