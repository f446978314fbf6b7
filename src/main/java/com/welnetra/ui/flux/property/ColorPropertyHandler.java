/*
 * Animates a color property of a view: id 1 is a View's background color and id 2 is a TextView's
 * text color. createEvaluator builds an int evaluator whose interpolation goes through
 * ArgbEvaluator. captureValue reads the current color into that evaluator's start, and updateValue
 * evaluates a fraction and writes the color back. Before API 11 the background color is read by
 * drawing into a shared one-pixel bitmap.
 */
package com.welnetra.ui.flux.property;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.welnetra.ui.flux.animation.evaluator.IntEvaluator;
import com.welnetra.ui.flux.animation.evaluator.ValueEvaluator;
import com.welnetra.ui.flux.evaluator.ArgbEvaluator;

public class ColorPropertyHandler extends PropertyHandler {
	/**
	 * API level 11 is Honeycomb, the first level where ColorDrawable.getColor exists.
	 */
	private static final boolean IS_HONEYCOMB_OR_LATER = Build.VERSION.SDK_INT >= 11;
	private static Bitmap pixelBitmap;
	private static Canvas pixelCanvas;

	private static int resolveBackgroundColor(ColorDrawable colorDrawable) {
		if (IS_HONEYCOMB_OR_LATER) {
			return colorDrawable.getColor();
		} else {
			// older platforms have no getColor(): draw into a 1x1 bitmap and read the pixel
			pixelBitmap.eraseColor(Color.TRANSPARENT);
			colorDrawable.draw(pixelCanvas);
			return pixelBitmap.getPixel(0, 0);
		}
	}

	public static final PropertyHandlerFactory FACTORY = new PropertyHandlerFactory() {
		@Override
		public PropertyHandler create(Object target, int propertyId) {
			return new ColorPropertyHandler(target, propertyId);
		}
	};
	static {
		// The pixel bitmap and canvas are created only on older platforms, and
		// resolveBackgroundColor touches them only on that branch.
		if (IS_HONEYCOMB_OR_LATER) {
			pixelBitmap = null;
			pixelCanvas = null;
		} else {
			pixelBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			pixelCanvas = new Canvas(pixelBitmap);
		}
	}

	/**
	 * Assigned by createEvaluator while the superclass constructor runs; because the field has no
	 * initializer, that assignment is kept.
	 */
	private IntEvaluator colorEvaluator;

	public ColorPropertyHandler(Object target, int propertyId) {
		super(target, propertyId);
		// The target type is checked here so the casts in updateValue and captureValue hold; any
		// other id throws IllegalArgumentException.
		switch (propertyId) {
		case 1:
			if (!(target instanceof View)) {
				throw new RuntimeException("target must be View");
			}
			break;
		case 2:
			if (!(target instanceof TextView)) {
				throw new RuntimeException("target must be TextView");
			}
			break;
		default:
			throwUnsupportedProperty();
		}
	}

	@Override
	public ValueEvaluator createEvaluator() {
		return colorEvaluator = new IntEvaluator().withInterpolator(ArgbEvaluator.INSTANCE);
	}

	@Override
	public void updateValue(float fromStartFraction, boolean isFinish) {
		View view = (View) target.get();
		final int value = colorEvaluator.evaluateInt(fromStartFraction);
		switch (propertyId) {
		case 1:
			ColorDrawable colorDrawable = (ColorDrawable) view.getBackground();
			// The background is expected to be a ColorDrawable or null. setBackgroundColor is
			// skipped when the background already shows this color, and is always called when
			// there is no background.
			if (colorDrawable == null || resolveBackgroundColor(colorDrawable) != value) {
				view.setBackgroundColor(value);
			}
			break;
		case 2:
			((TextView) view).setTextColor(value);
			break;

		default:
			throwUnsupportedProperty();
		}
	}
	

	@Override
    @SuppressLint("NewApi")
	public void captureValue() {
		View view = (View) target.get();
		if (view != null) {
			switch (propertyId) {
			case 1:
				ColorDrawable colorDrawable = (ColorDrawable) view.getBackground();
				if (colorDrawable != null) {
					colorEvaluator.startValue = resolveBackgroundColor(colorDrawable);
				} else {
					// With no background the start is 0, which is transparent black.
					colorEvaluator.startValue = 0;
				}
				break;
			case 2:
				TextView view2 = (TextView) view;
				ColorStateList textColors = view2.getTextColors();
				// Without text colors the start defaults to Color.BLACK; otherwise the
				// ColorStateList's default color is used.
				colorEvaluator.startValue = textColors == null ? Color.BLACK
						: view2.getTextColors().getDefaultColor();
				break;

			default:
				throwUnsupportedProperty();
			}
		}
	}

	@Override
	public void setAnimating(boolean animating) {
	}

}
