/*
 * Handles taps on the logo bar. It records one statistics event and then pushes MainScene with
 * code 13 using plain push, without the page's overlay helper.
 */
package com.welnetra.master.mainpage;

import static com.welnetra.base.cache.InstanceCache.getInstance;
import static com.welnetra.master.stat.Statistics.trackEvent;

import android.view.View;

import com.welnetra.master.main.MainScene;
import com.welnetra.master.main.controller.SceneFactory;

class LogoClickListener implements View.OnClickListener {

    final MainPage page;

    LogoClickListener(MainPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        trackEvent("AboutPage", "Entry", "Title");

        // Unlike the row listeners, this push passes no scene helper, so getSceneHelper is not
        // created by a logo tap.
        getInstance(SceneFactory.class).push(getInstance(MainScene.class),
                13);
    }
}
