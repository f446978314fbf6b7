/*
 * Base for evaluators that hold a start value, an end value and an optional interpolator.
 * evaluateFloat and evaluateInt return 0 unless a subclass overrides them, and clone routes to
 * copyEvaluator.
 */
package com.welnetra.ui.flux.animation.evaluator;

import com.welnetra.ui.flux.evaluator.Evaluator;

public abstract class ValueEvaluator {
	protected Evaluator interpolator;

	abstract public void setStartValue(Object startValue);

	abstract public Object getStartValue();

	abstract public void setEndValue(Object endValue);

	abstract public Object getEndValue();

	abstract public void addOffset(Object offset);

	abstract public Object evaluate(float fromStartFraction);

	public float evaluateFloat(float fromStartFraction) {
		return 0;
	}

	public int evaluateInt(float fromStartFraction) {
		return 0;
	}

	@Override
	public Object clone() {
		return copyEvaluator();
	}
	
	abstract public ValueEvaluator copyEvaluator();

	/**
	 * Returns this for chaining; the subclasses override it to route through their own
	 * withInterpolator.
	 */
	public ValueEvaluator setInterpolator(Evaluator interpolator) {
		this.interpolator = interpolator;
		return this;
	}
}
