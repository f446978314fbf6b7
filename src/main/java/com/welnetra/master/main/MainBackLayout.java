package com.welnetra.master.main;

import android.content.Context;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.ui.view.scene.SceneLayout;

/**
 * Scene layout whose handleBack pops one scene per call. It returns false only when no scene is
 * left, or the only scene is the main page (position 1).
 */
class MainBackLayout extends SceneLayout {

    final MainRootView rootView;

    public MainBackLayout(MainRootView rootView, Context context) {
        super(context);
        this.rootView = rootView;
    }

    public boolean handleBack() {
        boolean runCallback = true;
        int depth = getDepth();
        // A single scene left that is not the main page (1): put the main page beneath it, then pop
        if (depth == 1 && getCurrentPosition() != 1) {
            // Index 0 is the bottom of the stack, so the main page lands beneath the lone scene
            // before the pop reveals it.
            scene.enqueueInsert(0, InstanceCache.getInstance(MainScene.class), 1, null);
            scene.enqueueUpdate(0, null, InstanceCache.getInstance(MainScene.class));
            scene.pop();
        } else if (depth > 1) {
            scene.pop();
        } else {
            runCallback = false;
        }
        return runCallback;
    }
}
