/*
 * Copies each step of the external meter's value animation onto the external MeterView, so the arc
 * grows from 0 to the target percentage.
 */
package com.welnetra.master.mainpage;

import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.flux.animation2.TransitionListener;
import com.welnetra.ui.flux.animation2.ValueAnimation;

class ExternalMeterAnimationListener extends TransitionListener {

    final MainPage page;

    ExternalMeterAnimationListener(MainPage page) {
        this.page = page;
    }

    @Override
    public void onStep(Transition transition) {
        // The cast requires the listener to be attached to a ValueAnimation, as
        // MainPage.animateProgress does. Any other Transition would throw ClassCastException.
        int progress = ((ValueAnimation)transition).getIntValue();
        page.externalMeter.setProgress(progress, false);
    }
}
