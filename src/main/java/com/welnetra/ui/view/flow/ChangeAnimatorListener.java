package com.welnetra.ui.view.flow;

import android.view.View;

import com.welnetra.ui.flux.util.animation.AnimatorListener;

/**
 * When a parked view's animation ends, the view leaves the layout.
 */
class ChangeAnimatorListener extends AnimatorListener {
    private final FlowLayout layout;

    ChangeAnimatorListener(FlowLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onViewRemoved(View view, boolean ended) {
        if (layout.recycledViews.remove(view)) {
            layout.removeView(view);
        }
    }
}
