/*
 * Frame layout that lets a gesture detector, when one is set, see every touch event before the
 * normal dispatch to children, without changing the dispatch result.
 */
package com.welnetra.master.ui.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ClickDarkenFrameLayout extends FrameLayout {

	private GestureDetector gestureDetector;
	
	public ClickDarkenFrameLayout(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (this.gestureDetector != null) {
			this.gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

}
