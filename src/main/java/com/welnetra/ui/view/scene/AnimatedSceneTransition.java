/*
 * A scene transition that also carries an optional Transition animation; setAnimation returns this
 * for chaining, and canPop here always answers false.
 */
package com.welnetra.ui.view.scene;

import com.welnetra.ui.flux.animation2.Transition;

public class AnimatedSceneTransition extends SceneTransition {
    protected Transition animation;

    public AnimatedSceneTransition setAnimation(Transition animation) {
        this.animation = animation;
        return this;
    }

    public final Transition getAnimation() {
        return animation;
    }

    protected boolean canPop(boolean popping) {
        return false;
    }
}
