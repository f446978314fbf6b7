package com.welnetra.master.mainpage;

import static com.welnetra.ui.flux.animation.ViewTransformHelper.setVisibility;

import android.view.View;

import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.flux.animation2.TransitionListener;

/**
 * Makes the top half of the home screen visible when its entrance transition starts. These views
 * were set INVISIBLE by MainPage.hideAll before the first animation ran.
 */
class TopGroupShowListener extends TransitionListener {

    final MainPage page;

    TopGroupShowListener(MainPage page) {
        this.page = page;
    }

    @Override
    public void onStart(Transition t) {
        // The operate button is not shown here; BottomGroupShowListener handles it, and only for a
        // valid campaign.
        setVisibility(page.logoLayout, View.VISIBLE);
        setVisibility(page.ringView, View.VISIBLE);
        setVisibility(page.externalMeter, View.VISIBLE);
        setVisibility(page.internalMeter, View.VISIBLE);
    }
}
