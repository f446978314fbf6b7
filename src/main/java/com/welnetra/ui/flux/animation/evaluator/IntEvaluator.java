/*
 * Keeps int start and end values, narrowing any Number with intValue, and interpolates between
 * them by a fraction. The linear result is rounded unless an interpolator takes over both
 * interpolation and offsets. Set the start before addOffset, because the end is computed from it.
 */
package com.welnetra.ui.flux.animation.evaluator;

import com.welnetra.ui.flux.evaluator.Evaluator;

public class IntEvaluator extends ValueEvaluator {
	public int startValue;
	public int endValue;

	@Override
	public void setStartValue(Object startValue) {
		if (startValue != null) {
			this.startValue = ((Number) startValue).intValue();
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
			this.endValue = ((Number) endValue).intValue();
		} else {
			this.endValue = 0;
		}
	}

	@Override
	public Object getEndValue() {
		return endValue;
	}

	@Override
	public void addOffset(Object toValue) {
		if (toValue == null) {
			throw new RuntimeException("toValue can't be null");
		}
		if (interpolator == null) {
			// Without an interpolator the argument is an offset from the start, not a target:
			// start 3 and argument 4 give an end of 7.
			endValue = startValue + ((Number) toValue).intValue();
		} else {
			endValue = ((Number) interpolator.evaluateOffset(Integer.valueOf(startValue),
					toValue)).intValue();
		}
	}


	@Override
	public Object evaluate(float fromStartFraction) {
		return evaluateInt(fromStartFraction);
	}
	
	@Override
	public int evaluateInt(float fromStartFraction) {
		// The int difference is scaled as a float and rounded. From 0 to 10 at 0.25 gives
		// round(2.5) = 3, while 10 to 0 at 0.25 gives 10 + round(-2.5) = 8, because Math.round
		// rounds halves upward.
		return interpolator == null ? startValue
				+ Math.round((endValue - startValue) * fromStartFraction)
				: interpolator.evaluateInt(startValue, endValue,
						fromStartFraction);
	}

	@Override
	public ValueEvaluator setInterpolator(Evaluator interpolator) {
		return withInterpolator(interpolator);
	}

	
	public IntEvaluator withInterpolator(Evaluator interpolator) {
		super.setInterpolator(interpolator);
		return this;
	}

	@Override
	public Object clone() {
		return copy();
	}
	
	public IntEvaluator copy() {
		IntEvaluator instance = new IntEvaluator();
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
