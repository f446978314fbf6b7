/*
 * Builds reusable slide Transitions for scene changes. createSlide makes a two-step sequence whose
 * children take per-run values through an ArgBinder. createSceneSlide wraps it so that the slide
 * distances are read from the navigator's width each time the transition starts.
 */
package com.welnetra.ui.view.scene;

import com.welnetra.ui.flux.animation2.AnimationSet2;
import com.welnetra.ui.flux.animation2.AnimatorSet;
import com.welnetra.ui.flux.animation2.ArgBinder;
import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.flux.animation2.TransitionListener;
import com.welnetra.ui.flux.easing.DpUtils;

public class SceneAnimations {

    /**
     * The first child animates toward 0 with enter as its fallback, and the second animates toward
     * exit with 0 as its fallback; the whole sequence lasts 400 with decelerating then
     * accelerating curves.
     */
    public static Transition createSlide(float enter, float exit) {
        return AnimationSet2.sequence(
                AnimatorSet.createFor(1)
                        .setTarget(0f)
                        .setFallback(enter)
                        .setDuration(3),
                AnimatorSet.createFor(1)
                        .setTarget(exit)
                        .setFallback(0f)
                        .setDuration(4)
        ).setValueRange(DpUtils.decelerate(2.0F), DpUtils.accelerate(2.0F)).setDuration(400).setArgBinder(new ArgBinder() {
            @Override
            public void apply(AnimationSet2 animation, Object... args) {
                // Arguments map by index onto the two children; SceneLayout binds the lower
                // scene's view first and the upper one second, for push and pop alike.
                animation.childAtTyped(0).setValues(args[0]);
                animation.childAtTyped(1).setValues(args[1]);
            }
        });
    }

    /**
     * Distances are set in onStart rather than here, so a width change between runs is picked up;
     * for example width 1080 and offset 0.3 give the first child a fallback of -324 and the second
     * a target of 1080.
     */
    public static Transition createSceneSlide(final SceneNavigator navigator, final float offset) {
        return SceneAnimations.createSlide(0f, 0f).addListener(new TransitionListener() {
            @Override
            public void onStart(Transition transition) {
                final AnimationSet2 animationSet = (AnimationSet2) transition;

                animationSet.childAtTyped(0).setFallback(-navigator.getWidth() * offset);
                animationSet.childAtTyped(1).setTarget(navigator.getWidth());
            }
        });
    }
}
