package com.welnetra.master.mainpage;

import static com.welnetra.base.cache.InstanceCache.cacheInstance;
import static com.welnetra.master.stats.Tracker.trackEvent;

import android.view.View;

import com.welnetra.master.main.MainScene;
import com.welnetra.master.main.controller.SceneFactory;

class MainPage$15 implements View.OnClickListener {

    final MainPage page;

    MainPage$15(MainPage page) {
        this.page = page;
    }

    /**
     * Boost box row logs one event, then opens page 120 through the shared scene helper.
     */
    @Override
    public void onClick(View v) {
        trackEvent("main.enter.boost_box");
        cacheInstance(SceneFactory.class).showPage(page.getSceneHelper(),
                cacheInstance(MainScene.class), 120);
    }
}
