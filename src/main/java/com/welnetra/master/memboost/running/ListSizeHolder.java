package com.welnetra.master.memboost.running;

import com.welnetra.base.cache.InstanceCache;

/**
 * Takes the size of a scan scene's result list on each measure of the scene; the row size holders
 * are laid out again from its width.
 */
public class ListSizeHolder {

    public void setSize(int width, int height) {
        InstanceCache.getInstance(BoostItemDimens.class).layout(width);
        InstanceCache.getInstance(RunningDimens.class).layout(width);
        InstanceCache.getInstance(DimensionConfig.class).layout(width);
    }

    static int screenWidth() {
        return com.welnetra.base.AppContext.getResources().getDisplayMetrics().widthPixels;
    }
}
