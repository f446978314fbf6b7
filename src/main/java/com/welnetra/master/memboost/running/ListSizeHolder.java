package com.welnetra.master.memboost.running;

import com.welnetra.base.cache.InstanceCache;

/**
 * Size of a scan scene's result list, set on each measure of the scene; the row size holders are
 * laid out again from its width.
 */
public class ListSizeHolder {
    public int width;
    public int height;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        InstanceCache.getInstance(BoostItemDimens.class).layout(width);
        InstanceCache.getInstance(RunningDimens.class).layout(width);
        InstanceCache.getInstance(DimensionConfig.class).layout(width);
    }

    static int screenWidth() {
        return com.welnetra.base.AppContext.getResources().getDisplayMetrics().widthPixels;
    }
}
