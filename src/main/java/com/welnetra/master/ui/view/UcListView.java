/*
 * A ListView with scroll bars, fading edges and the cache color hint turned off and a custom
 * selector. When expanded, it reports the height of all its rows instead of the height its parent
 * offers.
 */
package com.welnetra.master.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.ListView;

import mobi.dlclean.boost.R;

/**
 * 
 * 列表视图 ListView
 */
public class UcListView extends ListView {

    private boolean expanded = false;

    public UcListView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setFadingEdgeLength(0);
        setCacheColorHint(Color.TRANSPARENT);
        setSelector(getResources().getDrawable(R.drawable.listview_item_selector));
    }

    /**
     * 设置是否展开
     * 
     * @param flag true 完全显示控件， false 根据布局参数
     */
    public void setExpanded(boolean flag) {
        expanded = flag;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (expanded) {
            // AT_MOST with a huge size makes ListView measure every row and use their total
            // height; the value is shifted right by 2 because the top two bits of a MeasureSpec
            // hold the mode.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                    MeasureSpec.AT_MOST));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
