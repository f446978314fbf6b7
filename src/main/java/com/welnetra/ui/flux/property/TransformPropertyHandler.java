/*
 * Animates float-valued view properties, covering transforms, size, margins, scroll and padding,
 * through a ViewTransformHelper wrapped around the view. captureValue reads the current value into
 * the float evaluator's start. updateValue evaluates a fraction and either sets that value
 * outright or, in relative mode, applies only the change since lastValue through the matching By
 * method. setValue moves that relative baseline without touching the view. Each property id maps
 * to the same helper property in all three switches.
 */
package com.welnetra.ui.flux.property;

import android.view.View;

import com.welnetra.ui.flux.animation.evaluator.FloatEvaluator;
import com.welnetra.ui.flux.animation.evaluator.ValueEvaluator;
import com.welnetra.ui.flux.animation.ViewTransformHelper;

public class TransformPropertyHandler extends PropertyHandler {
	public static final PropertyHandlerFactory FACTORY = new PropertyHandlerFactory() {
		@Override
		public PropertyHandler create(Object target, int propertyId) {
			return new TransformPropertyHandler(target, propertyId);
		}
	};

	/**
	 * A View is swapped for its helper from getOrCreate. Any other target's class must be exactly
	 * ViewTransformHelper, so a subclass fails the getClass comparison.
	 */
	private static Object toTransform(Object target) {
		if (target instanceof View) {
			target = ViewTransformHelper.getOrCreate((View) target);
		} else if (target.getClass() != ViewTransformHelper.class) {
			throw new RuntimeException("target must be View or Transform");
		}
		return target;
	}

	/**
	 * floatEvaluator is assigned in createEvaluator while the superclass constructor runs and,
	 * having no initializer, keeps that value. lastValue starts at 0 and is the baseline for
	 * relative updates.
	 */
	private FloatEvaluator floatEvaluator;
	private float lastValue;

	public TransformPropertyHandler(Object target, int propertyId) {
		// The target is converted before the superclass stores it, so the weak reference holds the
		// helper rather than the view.
		super(toTransform(target), propertyId);
	}

	@Override
	public ValueEvaluator createEvaluator() {
		return floatEvaluator = new FloatEvaluator();
	}

	@Override
	public void setValue(float fraction) {
		// Records the evaluated value as the relative baseline without changing the view. For
		// example, calling it with fraction 0 makes the next relative update apply the whole
		// change from the start.
		lastValue = floatEvaluator.evaluateFloat(fraction);
	}

	@Override
	public void updateValue(float fraction, boolean relative) {
		ViewTransformHelper transformer = (ViewTransformHelper) target.get();
		final float value = floatEvaluator.evaluateFloat(fraction);
		// Relative example with start 0, end 100 and lastValue 0: fraction 0.5 gives 50, applies
		// +50 and stores 50, and fraction 0.75 then applies +25. A zero delta applies nothing and
		// leaves lastValue unchanged.
		if (relative) {
			// apply only the change since the last applied value
			float relValue = value - lastValue;
			if (relValue != 0) {
				lastValue = value;
				switch (propertyId) {
				case 1:
					transformer.alphaBy(relValue);
				break;
				case 2:
					transformer.rotationBy(relValue);
				break;
				case 3:
					transformer.rotationXBy(relValue);
				break;
				case 4:
					transformer.pivotYBy(relValue);
				break;
				case 5:
					transformer.pivotFractionBy(relValue);
				break;
				case 6:
					transformer.rotationYBy(relValue);
				break;
				case 7:
					transformer.scaleXBy(relValue);
				break;
				case 8:
					transformer.scaleYBy(relValue);
				break;
				case 9:
					transformer.translationXBy(relValue);
				break;
				case 10:
					transformer.translationYBy(relValue);
				break;
				case 11:
					transformer.translationZBy(relValue);
				break;
				case 12:
					transformer.zOffsetBy(relValue);
				break;
				case 13:
					transformer.pivotXBy(relValue);
				break;
				// Ids 100 to 111 cover layout values (size, margins, scroll and padding), which
				// follow the transform ids 1 to 13.
				case 100:
					transformer.widthBy(relValue);
				break;
				case 101:
					transformer.heightBy(relValue);
				break;
				case 102:
					transformer.leftMarginBy(relValue);
				break;
				case 103:
					transformer.topMarginBy(relValue);
				break;
				case 104:
					transformer.rightMarginBy(relValue);
				break;
				case 105:
					transformer.bottomMarginBy(relValue);
				break;
				case 106:
					transformer.scrollXBy(relValue);
				break;
				case 107:
					transformer.scrollYBy(relValue);
				break;
				case 108:
					transformer.paddingLeftBy(relValue);
				break;
				case 109:
					transformer.paddingTopBy(relValue);
				break;
				case 110:
					transformer.paddingRightBy(relValue);
				break;
				case 111:
					transformer.paddingBottomBy(relValue);
				break;
				default:
					throwUnsupportedProperty();
				}
			}
		} else {
			// Absolute mode writes the evaluated value directly, ignoring lastValue and leaving it
			// unchanged.
			switch (propertyId) {
			case 1:
				transformer.setAlpha(value);
				break;
			case 2:
				transformer.setRotation(value);
				break;
			case 3:
				transformer.setRotationX(value);
				break;
			case 4:
				transformer.setPivotY(value);
				break;
			case 5:
				transformer.setPivotFraction(value);
				break;
			case 6:
				transformer.setRotationY(value);
				break;
			case 7:
				transformer.setScaleX(value);
				break;
			case 8:
				transformer.setScaleY(value);
				break;
			case 9:
				transformer.setTranslationX(value);
				break;
			case 10:
				transformer.setTranslationY(value);
				break;
			case 11:
				transformer.setTranslationZ(value);
				break;
			case 12:
				transformer.setZOffset(value);
				break;
			case 13:
				transformer.setPivotX(value);
				break;
			case 100:
				transformer.setWidth(value);
				break;
			case 101:
				transformer.setHeight(value);
				break;
			case 102:
				transformer.setLeftMargin(value);
				break;
			case 103:
				transformer.setTopMargin(value);
				break;
			case 104:
				transformer.setRightMargin(value);
				break;
			case 105:
				transformer.setBottomMargin(value);
				break;
			case 106:
				transformer.setScrollX(value);
				break;
			case 107:
				transformer.setScrollY(value);
				break;
			case 108:
				transformer.setPaddingLeft(value);
				break;
			case 109:
				transformer.setPaddingTop(value);
				break;
			case 110:
				transformer.setPaddingRight(value);
				break;
			case 111:
				transformer.setPaddingBottom(value);
				break;
			default:
				throwUnsupportedProperty();
			}
		}
	}

	@Override
	public void captureValue(){
		final ViewTransformHelper transformer = (ViewTransformHelper) target
				.get();
		float value;
		switch (propertyId) {
		case 1:
			value = transformer.getAlpha();
			break;
		case 2:
			value = transformer.getRotation();
			break;
		case 3:
			value = transformer.getRotationX();
			break;
		case 4:
			value = transformer.getPivotY();
			break;
		case 5:
			value = transformer.getPivotFraction();
			break;
		case 6:
			value = transformer.getRotationY();
			break;
		case 7:
			value = transformer.getScaleX();
			break;
		case 8:
			value = transformer.getScaleY();
			break;
		case 9:
			value = transformer.getTranslationX();
			break;
		case 10:
			value = transformer.getTranslationY();
			break;
		case 11:
			value = transformer.getTranslationZ();
			break;
		case 12:
			value = transformer.getZOffset();
			break;
		case 13:
			value = transformer.getPivotX();
			break;
		case 100:
			value = transformer.getWidth();
			break;
		case 101:
			value = transformer.getHeight();
			break;
		case 102:
			value = transformer.getLeftMargin();
			break;
		case 103:
			value = transformer.getTopMargin();
			break;
		case 104:
			value = transformer.getRightMargin();
			break;
		case 105:
			value = transformer.getBottomMargin();
			break;
		case 106:
			value = transformer.getScrollX();
			break;
		case 107:
			value = transformer.getScrollY();
			break;
		case 108:
			value = transformer.getPaddingLeft();
			break;
		case 109:
			value = transformer.getPaddingTop();
			break;
		case 110:
			value = transformer.getPaddingRight();
			break;
		case 111:
			value = transformer.getPaddingBottom();
			break;
		default:
			// Java's definite-assignment rule needs value set on this path, even though the next
			// call always throws.
			value = 0;
			throwUnsupportedProperty();
			
		}
		// Only the start is refreshed. The end already set on the evaluator is kept, so an end
		// derived earlier through addOffset is not recomputed.
		floatEvaluator.startValue = value;
	}

	/**
	 * Forwards the animating flag to the helper's adjustLayerRequest, which requires the target to
	 * still be alive.
	 */
	@Override
	public void setAnimating(boolean animating) {
		((ViewTransformHelper) target.get()).adjustLayerRequest(animating);
	}

}
