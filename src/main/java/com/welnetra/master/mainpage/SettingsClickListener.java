/*
 * Handles the settings row of the overflow popup. It closes the popup with its animation, records
 * an event, and pushes MainScene with code 10 using plain push.
 */
package com.welnetra.master.mainpage;

import static com.welnetra.base.cache.InstanceCache.getInstance;
import static com.welnetra.master.stat.Statistics.trackEvent;

import android.view.View;

import com.welnetra.master.main.MainScene;
import com.welnetra.master.main.controller.SceneFactory;

class SettingsClickListener implements View.OnClickListener {

    final MainPage page;

    SettingsClickListener(MainPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        // The popup is hidden first so it does not stay open over the scene that is pushed next.
        page.overflowMenu.hideAnimated();

        trackEvent("Menu.Settings");

        getInstance(SceneFactory.class).push(getInstance(MainScene.class), 10);
    }
}
