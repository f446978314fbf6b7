/*
 * Copies each step of the internal meter's value animation onto the internal MeterView, so the arc
 * grows from 0 to the used-space percentage.
 */
package com.welnetra.master.mainpage;

import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.flux.animation2.TransitionListener;
import com.welnetra.ui.flux.animation2.ValueAnimation;

class InternalMeterAnimationListener extends TransitionListener {

    final MainPage page;

    InternalMeterAnimationListener(MainPage page) {
        this.page = page;
    }

    @Override
    public void onStep(Transition transition) {
        // This assumes the transition is a ValueAnimation, which animateProgress guarantees. The
        // two-argument setProgress differs from the one-argument call that StorageDataListener
        // uses.
        int progress = ((ValueAnimation)transition).getIntValue();
        page.internalMeter.setProgress(progress, false);
    }
}
