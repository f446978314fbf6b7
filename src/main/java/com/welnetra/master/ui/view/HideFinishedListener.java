/*
 * Finishes the hide of a QuickActionPopup: when its transition ends after running in reverse, the
 * popup is dismissed, while forward runs leave it open.
 */
package com.welnetra.master.ui.view;

import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.flux.animation2.TransitionListener;

class HideFinishedListener extends TransitionListener {

    final QuickActionPopup owner;

    HideFinishedListener(QuickActionPopup owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onEnd(Transition transition, boolean cancel) {
        if (transition.isReversed()) {
            owner.dismiss();
        }
    }
}
