package com.welnetra.ui.flux.util.animation;

import android.view.View;

import com.welnetra.ui.flux.animation2.Transition;

public abstract class ViewAnimatorCallback {

    public abstract Transition createItem();

    /**
     * Returning true skips bindArgs. The item is still registered and added.
     */
    public boolean onInterceptAdd(Transition item, View view) {
        return false;
    }

    /**
     * Returning true keeps the existing item and adds nothing.
     */
    public boolean onInterceptReplace(Transition item, View view) {
        return false;
    }

    public void onViewRemoved(View view, boolean endCanceled) {
    }
}
