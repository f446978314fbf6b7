/*
 * Full-screen white view used as a light source when no camera flash exists, with a torch icon
 * near the bottom that switches it off. The icon size and bottom margin are recomputed from the
 * measured size on each measure pass. Back and Menu keys are consumed, and only Back, on key-down,
 * turns the overlay off.
 */
package com.welnetra.master.torch;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welnetra.ui.units.Dimens;
import com.welnetra.ui.units.Layouts;

import mobi.dlclean.boost.R;

class FlashOverlayView extends FrameLayout {
	private ImageView iconView;
	final OverlayFlashController controller;

	public FlashOverlayView(OverlayFlashController controller, Context context) {
		super(context);
		this.controller = controller;

		iconView = new ImageView(context);
		iconView.setImageResource(R.drawable.torch_toggle);
		// The icon is added with zero size, and onMeasure sets its real size and margin before the
		// first layout.
		addView(iconView, Layouts.createFrameParams(
				0, 0,
				Gravity.CENTER | Gravity.BOTTOM));
		setBackgroundColor(Color.WHITE);
		iconView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.turnOff();
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The icon side is 24% of the width and the bottom margin is 10% of the height. For a 1080
		// by 1920 screen, that gives about 259 pixels and 192 pixels.
		int iconSize = Dimens.scaleRounded(width, 0.24f);
		int bottomMargin = Dimens.scaleRounded(height, 0.1f);
		Layouts.setSizeAndMargins(iconView, iconSize, iconSize, 0, 0, 0, bottomMargin);

		// The icon's layout params are updated before super.onMeasure, so this same pass measures
		// the icon with the new values.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Trap the process of key event for BACK and MENU key.
		int keyCode = event.getKeyCode();
		boolean abortEvent = keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_MENU;
		if (abortEvent) {
			// Only the key-down of Back turns the overlay off, so the matching key-up does nothing
			// further, though both actions are still consumed.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				controller.turnOff();
			}
			return true;
		}

		return super.dispatchKeyEvent(event);
	}
}
