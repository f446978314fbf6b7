/*
 * Makes the bottom half of the home screen visible at the moment its entrance transition starts.
 * The views were set INVISIBLE by MainPage.hideAll, so without this listener the bottom panel and
 * its four rows would animate while unseen.
 */
package com.welnetra.master.mainpage;

import static com.welnetra.base.cache.InstanceCache.getInstance;
import static com.welnetra.ui.flux.animation.ViewTransformHelper.setVisibility;

import android.view.View;

import com.welnetra.master.campaign.data.CampaignData;
import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.flux.animation2.TransitionListener;

class BottomGroupShowListener extends TransitionListener {

    final MainPage page;

    BottomGroupShowListener(MainPage page) {
        this.page = page;
    }

    @Override
    public void onStart(Transition t) {
        setVisibility(page.bottomLayout, View.VISIBLE);
        setVisibility(page.memoryBoostItem, View.VISIBLE);
        setVisibility(page.cacheClearItem, View.VISIBLE);
        setVisibility(page.appManageItem, View.VISIBLE);
        setVisibility(page.boostBoxItem, View.VISIBLE);

        // The operate button is shown only while CampaignData reports valid. Otherwise it keeps
        // the visibility it already had, even though the bottom transition still animates it.
        if (getInstance(CampaignData.class).isValid()) {
            setVisibility(page.operateButton, View.VISIBLE);
        }
    }
}
