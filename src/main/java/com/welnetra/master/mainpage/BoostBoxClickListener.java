/*
 * Handles clicks on the boost-box row. Each click records one statistics event and then asks the
 * shared SceneFactory to push MainScene with code 120 through pushWithOverlay.
 */
package com.welnetra.master.mainpage;

import static com.welnetra.base.cache.InstanceCache.getInstance;
import static com.welnetra.master.stat.Statistics.trackEvent;

import android.view.View;

import com.welnetra.master.main.MainScene;
import com.welnetra.master.main.controller.SceneFactory;

class BoostBoxClickListener implements View.OnClickListener {

    final MainPage page;

    BoostBoxClickListener(MainPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        trackEvent("main.enter.boost_box");
        // The page's scene helper is passed as the overlay argument, the same one the other row
        // listeners pass.
        getInstance(SceneFactory.class).pushWithOverlay(page.getSceneHelper(),
                getInstance(MainScene.class), 120);
    }
}
