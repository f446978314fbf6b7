/*
 * An empty frame view with no children and no drawing of its own; it only passes measuring through
 * to FrameLayoutCompat.
 */
package com.welnetra.master.memboost.running;

import android.content.Context;

import com.welnetra.ui.flux.util.compat.FrameLayoutCompat;

public class MemoryBoostItemSeparator extends FrameLayoutCompat {


    public MemoryBoostItemSeparator(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
