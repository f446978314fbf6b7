/*
 * Fans out each view-removal notification to every AnimatorListener held in the inherited
 * listeners collection, passing the view and its cancel flag through unchanged.
 */
package com.welnetra.ui.flux.util.animation;

import android.view.View;

import com.welnetra.base.d.model.ValueEventSource;

public class AnimatorListeners extends ValueEventSource<AnimatorListener> {

    public void onViewRemoved(View view, boolean endCancelled) {
        for (AnimatorListener listener : listeners) {
            listener.onViewRemoved(view, endCancelled);
        }
    }

}
