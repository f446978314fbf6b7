/*
 * Variant of WindowView that takes the base layout parameters and overrides them to fill the whole
 * parent, anchored at the top-left corner, leaving every other field at the base value.
 */
package com.welnetra.master.ui.view;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class FullScreenWindowView extends WindowView {

	public FullScreenWindowView() {
	}

	public FullScreenWindowView(View root) {
		super(root);
	}

	@Override
	@SuppressLint("InlinedApi")
	protected WindowManager.LayoutParams createLayoutParams() {
		WindowManager.LayoutParams localLayoutParams = super.createLayoutParams();
		localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		localLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		localLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		return localLayoutParams;
	}

}
