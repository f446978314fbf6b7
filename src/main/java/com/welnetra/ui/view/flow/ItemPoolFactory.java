package com.welnetra.ui.view.flow;

import com.welnetra.ui.view.pool.ViewPool;

/**
 * Makes an empty item view in the layout's context for any view type; the adapter fills it.
 */
class ItemPoolFactory implements ViewPool.Factory<FlowItemView> {
    private final FlowLayout layout;

    ItemPoolFactory(FlowLayout layout) {
        this.layout = layout;
    }

    @Override
    public FlowItemView create(int viewType) {
        return new FlowItemView(layout.getContext());
    }
}
