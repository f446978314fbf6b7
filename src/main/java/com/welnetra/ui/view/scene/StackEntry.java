/*
 * One level of SceneLayout's stack: the position and its view, fixed at creation, plus two
 * transitions that insert, remove and update operations can replace.
 */
package com.welnetra.ui.view.scene;

import android.view.View;

class StackEntry {
    public final int position;
    public final View view;
    public SceneTransition overlayTransition;
    public AnimatedSceneTransition sceneTransition;

    public StackEntry(SceneTransition overlayTransition, AnimatedSceneTransition sceneTransition, int position, View view) {
        this.overlayTransition = overlayTransition;
        this.sceneTransition = sceneTransition;
        this.position = position;
        this.view = view;
    }
}
