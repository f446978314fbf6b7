/*
 * On each transition step, copies one type animator's current value into the StoragePage's percent
 * array for its current type at this updater's index, then invalidates the percent view so it
 * redraws.
 */
package com.welnetra.master.ui.page;

import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.flux.animation2.TransitionListener;

class StorageAnimUpdater extends TransitionListener {
    final StoragePage page;
    private int index;

    public StorageAnimUpdater(StoragePage page, int index) {
        this.page = page;
        this.index = index;
    }

    @Override
    public void onStep(Transition anim) {
        float[] percents = page.getPercents(page.currentType);
        percents[index] = (Float) page.typeAnimators[index].getValue();
        page.percentView.invalidate();
    }
}
