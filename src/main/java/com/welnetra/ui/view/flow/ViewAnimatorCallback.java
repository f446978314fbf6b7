package com.welnetra.ui.view.flow;

import com.welnetra.ui.flux.animation2.AnimatorSet;
import com.welnetra.ui.flux.animation2.Transition;

/**
 * Each moved item slides from the offset FlowLayout gave it back to 0 along the layout's axis:
 * property 2 (the y offset) when vertical, 1 (the x offset) when horizontal.
 */
class ViewAnimatorCallback extends com.welnetra.ui.flux.util.animation.ViewAnimatorCallback {
    private static final int DURATION = 250;

    private final FlowLayout layout;

    ViewAnimatorCallback(FlowLayout layout) {
        this.layout = layout;
    }

    @Override
    public Transition createItem() {
        return AnimatorSet.createFor(layout.isVertical() ? 2 : 1)
                .setFallback(0f)
                .setOrder(DURATION);
    }
}
