package com.welnetra.master.mainpage;

import static com.welnetra.base.cache.InstanceCache.cacheInstance;
import static com.welnetra.master.stats.Tracker.trackEvent;

import android.view.View;

import com.welnetra.master.main.MainScene;
import com.welnetra.master.main.controller.SceneFactory;

class MainPage$10 implements View.OnClickListener {

    final MainPage page;

    MainPage$10(MainPage page) {
        this.page = page;
    }

    /**
     * External meter tap opens page 2 directly, without the scene helper, and logs afterwards.
     */
    @Override
    public void onClick(View v) {
        cacheInstance(SceneFactory.class).showPage(cacheInstance(MainScene.class),
                2);

        trackEvent("Main.Cycle.Storage");
    }
}
