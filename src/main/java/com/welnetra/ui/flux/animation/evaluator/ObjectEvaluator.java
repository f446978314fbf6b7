/*
 * Interpolates arbitrary objects by handing the stored start and end references to the
 * interpolator, which does all the work for both evaluate and addOffset.
 */
package com.welnetra.ui.flux.animation.evaluator;

import com.welnetra.ui.flux.evaluator.Evaluator;

public class ObjectEvaluator extends ValueEvaluator {
	private Object startValue;
	private Object endValue;

	@Override
	public void setStartValue(Object value) {
		startValue = value;

	}

	@Override
	public Object getStartValue() {
		return startValue;
	}

	@Override
	public void setEndValue(Object endValue) {
		this.endValue = endValue;
	}

	@Override
	public Object getEndValue() {
		return endValue;
	}

	@Override
	public void addOffset(Object offset) {
		// An interpolator must be set first; there is no fallback as in the numeric evaluators, so
		// a null interpolator throws NullPointerException here and in evaluate.
		endValue = interpolator.evaluateOffset(startValue, offset);
	}

	@Override
	public Object evaluate(float fromStartFraction) {
		return interpolator.evaluate(startValue, endValue,
				fromStartFraction);
	}

	@Override
	public ValueEvaluator setInterpolator(Evaluator interpolator) {
		return withInterpolator(interpolator);
	}

	public ObjectEvaluator withInterpolator(Evaluator interpolator) {
		super.setInterpolator(interpolator);
		return this;
	}
	
	@Override
	public Object clone() {
		return copy();
	}

	public ObjectEvaluator copy() {
		ObjectEvaluator instance = new ObjectEvaluator();
		instance.interpolator = interpolator;
		// The start and end references are shared with the original, not duplicated.
		instance.startValue = startValue;
		instance.endValue = endValue;
		return instance;
	}

	@Override
	public ValueEvaluator copyEvaluator() {
		return copy();
	}
}
