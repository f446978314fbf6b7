/*
 * Keeps a CustomProgressView's state in step with its animation. At start it sets animating and
 * turns the drawing cache off. At end it clears the flag, snaps the shown number and angle to
 * their targets, and turns the cache back on.
 */
package com.welnetra.master.ui.view;

import android.view.animation.Animation;

class ProgressAnimationListener implements Animation.AnimationListener {

    final CustomProgressView owner;

    private CustomProgressView progressView;

    public ProgressAnimationListener(CustomProgressView owner, CustomProgressView progressView) {
        this.owner = owner;
        this.progressView = progressView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.animating = false;

        owner.numberProgress = owner.progressValue;

        owner.animProgress = owner.targetAngle;

        progressView.setDrawingCacheEnabled(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        owner.animating = true;

        progressView.setDrawingCacheEnabled(false);
    }

}
