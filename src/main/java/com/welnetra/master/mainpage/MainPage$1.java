package com.welnetra.master.mainpage;

import static com.welnetra.base.cache.InstanceCache.cacheInstance;
import static com.welnetra.master.stats.Tracker.trackEvent;

import android.view.View;

import com.welnetra.master.main.MainScene;
import com.welnetra.master.main.controller.SceneFactory;

class MainPage$1 implements View.OnClickListener {

    final MainPage page;

    MainPage$1(MainPage page) {
        this.page = page;
    }

    /**
     * Logo tap logs the about-page entry, then opens page 13 of MainScene without a scene helper.
     */
    @Override
    public void onClick(View v) {
        trackEvent("AboutPage", "Entry", "Title");

        cacheInstance(SceneFactory.class).showPage(cacheInstance(MainScene.class),
                13);
    }
}
