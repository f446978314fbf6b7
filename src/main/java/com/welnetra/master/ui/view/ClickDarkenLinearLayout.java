/*
 * Linear layout that feeds every touch event to a gesture detector driving a
 * PressHighlightListener for a chosen image view, then dispatches normally.
 */
package com.welnetra.master.ui.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ClickDarkenLinearLayout extends LinearLayout {
	private GestureDetector gestureDetector;
	
	public ClickDarkenLinearLayout(Context context) {
		super(context);
	}
	
	public void setDarkenView(ImageView darkenView) {
		this.darkenListener = new PressHighlightListener(darkenView);
		this.gestureDetector = new GestureDetector(getContext(), darkenListener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// There is no null check here, so setDarkenView must run before the first touch reaches
		// this layout.
		this.gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	private PressHighlightListener darkenListener;
}
