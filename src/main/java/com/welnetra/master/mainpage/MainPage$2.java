package com.welnetra.master.mainpage;

import static com.welnetra.base.cache.InstanceCache.cacheInstance;
import static com.welnetra.master.stats.Tracker.trackEvent;

import android.view.View;

import com.welnetra.master.main.MainScene;
import com.welnetra.master.main.controller.SceneFactory;

class MainPage$2 implements View.OnClickListener {

    final MainPage page;

    MainPage$2(MainPage page) {
        this.page = page;
    }

    /**
     * The popup is closed with its animation before the tap is logged and page 10 opens.
     */
    @Override
    public void onClick(View v) {
        page.overflowMenu.hideAnimated();

        trackEvent("Menu.Settings");

        cacheInstance(SceneFactory.class).showPage(cacheInstance(MainScene.class), 10);
    }
}
