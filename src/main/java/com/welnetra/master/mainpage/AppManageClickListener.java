/*
 * Handles clicks on the app-manage row. Each click records two statistics events and then asks the
 * shared SceneFactory to push the shared MainScene with code 112, passing the page's scene helper
 * for the overlay.
 */
package com.welnetra.master.mainpage;

import static com.welnetra.base.cache.InstanceCache.getInstance;
import static com.welnetra.master.stat.Statistics.trackEvent;

import android.view.View;

import com.welnetra.master.main.MainScene;
import com.welnetra.master.main.controller.SceneFactory;

class AppManageClickListener implements View.OnClickListener {

    final MainPage page;

    AppManageClickListener(MainPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        trackEvent("main.enter.depth_clear");
        trackEvent("AdvancedClean.Entry", "Entry", "MainEntry");
        // getSceneHelper creates the page's MainPageSceneListener on first use, so repeated clicks
        // reuse one helper.
        getInstance(SceneFactory.class).pushWithOverlay(page.getSceneHelper(),
                getInstance(MainScene.class), 112);
    }
}
