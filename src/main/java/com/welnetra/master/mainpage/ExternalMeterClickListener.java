/*
 * Opens the scene with code 2 when the external meter is tapped. It uses plain push with no
 * overlay helper, unlike the row listeners, and records the statistics event after the push.
 */
package com.welnetra.master.mainpage;

import static com.welnetra.base.cache.InstanceCache.getInstance;
import static com.welnetra.master.stat.Statistics.trackEvent;

import android.view.View;

import com.welnetra.master.main.MainScene;
import com.welnetra.master.main.controller.SceneFactory;

class ExternalMeterClickListener implements View.OnClickListener {

    final MainPage page;

    ExternalMeterClickListener(MainPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        // There is no page scene helper here, so the page field is not read by this handler.
        getInstance(SceneFactory.class).push(getInstance(MainScene.class),
                2);

        trackEvent("Main.Cycle.Storage");
    }
}
