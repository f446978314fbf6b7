/*
 * Base for the transitions that SceneLayout runs around a push or pop: it receives a target view,
 * must call finish once its start work is done, and may return an animation.
 */
package com.welnetra.ui.view.scene;

import android.view.View;
import android.widget.FrameLayout;

import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.ui.flux.animation2.Transition;

public abstract class SceneTransition {
    protected View targetView;
    private Runnable finishAction;

    void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    protected void onPrepare(boolean pop, PooledIntMap args) {
    }

    /**
     * The default finishes immediately, so SceneLayout counts it as ready at once.
     */
    protected void onStart(boolean pop, FrameLayout overlay, PooledIntMap args) {
        finish();
    }

    /**
     * The action is cleared before it runs, so finish must be called exactly once for each
     * setFinishAction.
     */
    protected final void finish() {
        final Runnable action = finishAction;
        finishAction = null;
        action.run();
    }

    final SceneTransition setFinishAction(Runnable finishAction) {
        this.finishAction = finishAction;
        return this;
    }

    protected Transition createAnimation(boolean pop, FrameLayout overlay, PooledIntMap args) {
        return null;
    }
}
