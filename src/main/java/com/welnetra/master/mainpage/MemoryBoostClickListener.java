/*
 * Handles clicks on the memory-boost row. It records two statistics events and pushes MainScene
 * with code 3 through pushWithOverlay with the page's scene helper.
 */
package com.welnetra.master.mainpage;

import static com.welnetra.base.cache.InstanceCache.getInstance;
import static com.welnetra.master.stat.Statistics.trackEvent;

import android.view.View;

import com.welnetra.master.main.MainScene;
import com.welnetra.master.main.controller.SceneFactory;

class MemoryBoostClickListener implements View.OnClickListener {

    final MainPage page;

    MemoryBoostClickListener(MainPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        trackEvent("main.enter.memory_boost");
        trackEvent("MemoryBoost.Entry", "Entry", "MainEntry");
        // The same code 3 is pushed by InternalMeterClickListener, so the meter and this row lead
        // to the same scene.
        getInstance(SceneFactory.class).pushWithOverlay(page.getSceneHelper(),
                getInstance(MainScene.class), 3);
    }
}
