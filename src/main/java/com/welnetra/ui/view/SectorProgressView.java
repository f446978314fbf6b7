package com.welnetra.ui.view;

import android.content.Context;

import com.welnetra.ui.drawable.shape.ArcShape;
import com.welnetra.ui.flux.animation2.AnimatorSet;
import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.view.shape.SectorPresenter;
import com.welnetra.ui.view.shape.SectorView;

/**
 * A ring that shows progress as an arc from the top, clockwise. While loading, the arc turns
 * around the ring until animateTo or reset.
 */
public class SectorProgressView extends SectorView {
    /**
     * Where the arc starts: the top of the ring.
     */
    private static final float TOP = -90f;
    private static final int TURN_DURATION = 1000;
    private static final int PROGRESS_DURATION = 500;
    /**
     * The sweep shown while loading with no progress yet.
     */
    private static final float LOADING_SWEEP = 90f;

    /**
     * The drawn arc, the view's model: both names reach the same shape.
     */
    public final ArcShape shape;
    public final ArcShape arcShape;

    private AnimatorSet loading;
    private Transition progressAnimation;

    public SectorProgressView(Context context) {
        super(context);
        shape = model;
        arcShape = model;
        model.setStartAngle(TOP);
    }

    /**
     * @param progress 0 for an empty ring to 1 for a full one
     */
    public void setProgress(float progress) {
        model.setStartAngle(TOP);
        model.setSweepAngle(360f * progress);
    }

    /**
     * Turns the arc around the ring, one turn a second, until animateTo or reset.
     */
    public void startLoading() {
        if (loading == null) {
            if (model.getSweepAngle() == 0f) {
                model.setSweepAngle(LOADING_SWEEP);
            }
            model.setStartAngle(TOP);
            loading = AnimatorSet.create(SectorPresenter.FACTORY, 1, this)
                    .setTarget(TOP)
                    .setFallback(TOP + 360f)
                    .setOrder(TURN_DURATION)
                    .setRepeatCount(-1);
            loading.start();
        }
    }

    /**
     * The same as startLoading.
     */
    public void start() {
        startLoading();
    }

    /**
     * The same as startLoading.
     */
    public void beginLoading() {
        startLoading();
    }

    /**
     * Ends any loading turn and returns the animation that grows or shrinks the arc from the top
     * to the given progress; the caller starts it.
     */
    public Transition animateTo(float progress) {
        stopAnimations();
        model.setStartAngle(TOP);
        progressAnimation = AnimatorSet.create(SectorPresenter.FACTORY, 2, this)
                .setFallback(360f * progress)
                .setOrder(PROGRESS_DURATION);
        return progressAnimation;
    }

    /**
     * Stops every animation and empties the ring.
     */
    public void reset() {
        stopAnimations();
        setProgress(0f);
    }

    private void stopAnimations() {
        if (loading != null) {
            loading.stop();
            loading = null;
        }
        if (progressAnimation != null) {
            progressAnimation.stop();
            progressAnimation = null;
        }
    }
}
