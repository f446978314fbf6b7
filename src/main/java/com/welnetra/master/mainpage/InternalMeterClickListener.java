/*
 * Handles taps on the internal meter. It records two statistics events and pushes MainScene with
 * code 3 over the page's overlay helper.
 */
package com.welnetra.master.mainpage;

import static com.welnetra.base.cache.InstanceCache.getInstance;
import static com.welnetra.master.stat.Statistics.trackEvent;

import android.view.View;

import com.welnetra.master.main.MainScene;
import com.welnetra.master.main.controller.SceneFactory;

class InternalMeterClickListener implements View.OnClickListener {

    final MainPage page;

    InternalMeterClickListener(MainPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        trackEvent("MemoryBoost.Entry", "Entry", "RAMCircleEntry");
        trackEvent("Main.Cycle.Memory");

        // Code 3 is the same one MemoryBoostClickListener pushes, so both entry points open the
        // same scene and differ only in the events they record.
        getInstance(SceneFactory.class).pushWithOverlay(page.getSceneHelper(),
                getInstance(MainScene.class), 3);
    }
}
