package com.welnetra.ui.view.flow;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * One item of a FlowLayout: the adapter binds its content, and the layout keeps its adapter
 * position (-1 while parked) and its view type in b.
 */
public class FlowItemView extends FrameLayout {
    private int position = -1;
    /**
     * The view type the pool keeps this view under; -2 for fixed positions.
     */
    int b;

    public FlowItemView(Context context) {
        super(context);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
