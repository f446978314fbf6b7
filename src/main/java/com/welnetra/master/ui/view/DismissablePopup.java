/*
 * Popup whose window content is a fixed DismissableLayout, and setContentView puts the caller's
 * view inside that frame, replacing any earlier one. The frame routes touches to
 * DismissTouchListener and the back key to DismissKeyListener, which close the popup on an outside
 * press or a back release.
 */
package com.welnetra.master.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 点击窗口外部即会收起窗口
 *
 */
public class DismissablePopup extends PopupWindow {

    private DismissableLayout content;

    public DismissablePopup(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        content = new DismissableLayout(this, context);

        // The base call installs the frame itself as window content, while the override below only
        // swaps the frame's child.
        super.setContentView(content);

        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(false);
        content.setFocusable(true);
        content.setFocusableInTouchMode(true);

        this.setBackgroundDrawable(null);

        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        content.setOnKeyListener(keyListener);
    }

    @Override
    public void setContentView(View v) {
        content.removeAllViews();
        content.addView(v);
    }

    View.OnTouchListener touchListener = new DismissTouchListener(this);

    private View.OnKeyListener keyListener = new DismissKeyListener(this);
}
