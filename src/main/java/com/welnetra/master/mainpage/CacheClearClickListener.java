/*
 * Handles clicks on the cache-clear row. Each click records two statistics events and then asks
 * the shared SceneFactory to push MainScene with code 5 through pushWithOverlay.
 */
package com.welnetra.master.mainpage;

import static com.welnetra.base.cache.InstanceCache.getInstance;
import static com.welnetra.master.stat.Statistics.trackEvent;

import android.view.View;

import com.welnetra.master.main.MainScene;
import com.welnetra.master.main.controller.SceneFactory;

class CacheClearClickListener implements View.OnClickListener {

    final MainPage page;

    CacheClearClickListener(MainPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        trackEvent("main.enter.cache_clear");
        trackEvent("StandardClean.Entry", "Entry", "MainEntry");
        // Both events are recorded before the push, so they are sent even if the scene change
        // fails.
        getInstance(SceneFactory.class).pushWithOverlay(page.getSceneHelper(),
                getInstance(MainScene.class), 5);
    }
}
