/*
 * Animation that moves a CustomProgressView from a start value to an end value along a sine curve.
 * It invalidates the view on every frame so the view redraws with getCurrentValue and getOffset.
 */
package com.welnetra.master.ui.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class SineProgressAnimation extends Animation {

    final CustomProgressView owner;

    private float startValue = 0.0f;

    private float endValue = 0.0f;

    private float currentValue = 0.0f;

    private int offset;

    private CustomProgressView progressView;

    public SineProgressAnimation(CustomProgressView owner, CustomProgressView progressView, float from, float to,
            long duration) {
        this.owner = owner;
        this.progressView = progressView;
        this.currentValue = from;
        this.startValue = from;
        this.endValue = to;
        this.setDuration(duration);
    }

    public float getCurrentValue() {
        return currentValue;
    }

    public int getOffset() {
        return offset;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The curve is sin(k·t)/sin(k) with k = 1.919862, and sin(k) ≈ 0.94. It peaks near t ≈
        // 0.82 at about 1.064 and ends at exactly 1, so going from 0 to 100 reaches about 106
        // before settling at 100.
        currentValue = (float) ((float) (1.0 / Math.sin(1.919862f)) * Math.sin(1.919862f * interpolatedTime));
        currentValue *= (endValue - startValue);
        currentValue += startValue;

        // The offset grows linearly, not along the sine curve; with progressValue 80, halfway
        // through gives 40.
        offset = (int) (owner.progressValue * interpolatedTime);

        progressView.invalidate();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public void setAnimationListener(AnimationListener listener) {
        super.setAnimationListener(listener);
    }

}
