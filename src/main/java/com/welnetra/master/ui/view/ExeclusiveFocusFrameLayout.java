/*
 * Frame layout that ends editing when the user taps away from a focused EditText. A gesture
 * detector sees each touch first. A single tap outside the focused field hides the keyboard,
 * clears focus and sets a flag, and that flag makes dispatch swallow the event instead of passing
 * it to the children.
 */
package com.welnetra.master.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.welnetra.master.ui.shape.ViewUtils;
import com.welnetra.master.utils.KeyboardUtils;

public class ExeclusiveFocusFrameLayout extends FrameLayout {

	private GestureDetector gestureDetector;
	boolean consumeTouch;
	
	public ExeclusiveFocusFrameLayout(Context context) {
		super(context);
		// The listener field initializer has already run before this constructor body, so the
		// detector gets a non-null listener.
		this.gestureDetector = new GestureDetector(context, this.gestureListener);
	}
	
	// Tapping outside a focused EditText hides the keyboard, clears focus and swallows the touch
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			boolean consumed = false;
			
			View focusedChild = ExeclusiveFocusFrameLayout.this.findFocus();
			if (focusedChild instanceof EditText && !ViewUtils.isInside(focusedChild, (int)e.getRawX(), (int)e.getRawY())) {
				KeyboardUtils.hideKeyboard(focusedChild);
				focusedChild.clearFocus();
				consumeTouch = true;
				consumed = true;
			}
			
			return consumed;
		}
		
	};

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled;
		this.gestureDetector.onTouchEvent(ev);
		if (consumeTouch) {
			// The flag is reset at once so only the event that completed the tap is swallowed; the
			// earlier down event was already dispatched.
			consumeTouch = false;
			handled = true;
		} else {
			handled = super.dispatchTouchEvent(ev);
		}
		return handled;
	}

}
