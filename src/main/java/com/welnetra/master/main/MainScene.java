package com.welnetra.master.main;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.main.controller.SceneFactory;
import com.welnetra.ui.view.scene.AnimatedSceneTransition;
import com.welnetra.ui.view.scene.SceneAnimations;

/**
 * The one scene transition of the main activity: every page slides in over the one below it, and
 * the page below moves a third of the width the other way. InstanceCache holds the only instance.
 */
public class MainScene extends AnimatedSceneTransition {

    private MainScene() {
        setAnimation(SceneAnimations.createSceneSlide(InstanceCache.getInstance(SceneFactory.class), 0.3f));
    }
}
