package com.welnetra.ui.view.flow;

/**
 * Callback that receives an item's bounds as left, top, right and bottom edges.
 */
public interface FlowLayoutListener {
    void onItemBounds(int left, int top, int right, int bottom);
}
