package com.welnetra.master.mainpage;

import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.flux.animation2.TransitionListener;
import com.welnetra.ui.flux.animation2.ValueAnimation;

class MainPage$5 extends TransitionListener {

    final MainPage page;

    MainPage$5(MainPage page) {
        this.page = page;
    }

    /**
     * Copies each animated value onto the internal meter as the animation steps.
     */
    @Override
    public void onStep(Transition transition) {
        int progress = ((ValueAnimation)transition).getIntValue();
        page.internalMeter.setProgress(progress, false);
    }
}
