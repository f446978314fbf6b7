/*
 * Holds a float start and end and interpolates between them by a fraction. This is done linearly,
 * or through an optional interpolator that also defines how an offset extends the start. Set the
 * start before addOffset, since the new end is derived from it.
 */
package com.welnetra.ui.flux.animation.evaluator;

import com.welnetra.ui.flux.evaluator.Evaluator;

public class FloatEvaluator extends ValueEvaluator {
	public float startValue;
	public float endValue;

	@Override
	public void setStartValue(Object startValue) {
		// A null start resets to 0; any other Number is narrowed with floatValue, so a non-Number
		// argument fails the cast.
		if (startValue != null) {
			this.startValue = ((Number) startValue).floatValue();
		} else {
			this.startValue = 0;
		}
	}

	@Override
	public Object getStartValue() {
		return startValue;
	}

	@Override
	public void setEndValue(Object endValue) {
		if (endValue != null) {
			this.endValue = ((Number) endValue).floatValue();
		} else {
			this.endValue = 0;
		}
	}

	@Override
	public Object getEndValue() {
		return endValue;
	}

	@Override
	public void addOffset(Object offset) {
		if (offset == null) {
			throw new RuntimeException("offsetValue can't be null");
		}
		if (interpolator == null) {
			// Without an interpolator the offset is added to the start: start 10 and offset 5 give
			// an end of 15.
			endValue = startValue + ((Number) offset).floatValue();
		} else {
			endValue = ((Number) interpolator.evaluateOffset(Float.valueOf(startValue), offset))
					.floatValue();
		}
	}

	@Override
	public Object evaluate(float fromStartFraction) {
		return evaluateFloat(fromStartFraction);
	}

	@Override
	public float evaluateFloat(float fraction) {
		// The linear case is unclamped: start 10, end 20 and fraction 0.25 give 12.5, while
		// fraction 1.5 gives 25.
		return interpolator == null ? startValue + (endValue - startValue) * fraction
				: interpolator
						.evaluateFloat(startValue, endValue, fraction);
	}

	@Override
	public ValueEvaluator setInterpolator(Evaluator interpolator) {
		return withInterpolator(interpolator);
	}

	public FloatEvaluator withInterpolator(Evaluator interpolator) {
		super.setInterpolator(interpolator);
		return this;
	}

	@Override
	public Object clone() {
		return copy();
	}
	
	public FloatEvaluator copy(){
		FloatEvaluator instance = new FloatEvaluator();
		// The copy shares the same interpolator reference as this instance.
		instance.interpolator = interpolator;
		instance.startValue = startValue;
		instance.endValue = endValue;
		return instance;
	}

	@Override
	public ValueEvaluator copyEvaluator() {
		return copy();
	}
}
