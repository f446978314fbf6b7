/*
 * Stateless singleton evaluator: the setters and addOffset ignore their input, the getters and
 * evaluate return null, and the inherited evaluateFloat and evaluateInt give 0.
 */
package com.welnetra.ui.flux.animation.evaluator;

public class NoopEvaluator extends ValueEvaluator {
	public static final NoopEvaluator INSTANCE = new NoopEvaluator();

	private NoopEvaluator() {
	}

	@Override
	public void setStartValue(Object startValue) {
	}

	@Override
	public Object getStartValue() {
		return null;
	}

	@Override
	public void setEndValue(Object endValue) {
	}

	@Override
	public Object getEndValue() {
		return null;
	}

	@Override
	public void addOffset(Object offset) {
	}

	@Override
	public Object evaluate(float fromStartFraction) {
		return null;
	}

	public NoopEvaluator copy() {
		// With no state to copy, each copy hands back the shared instance.
		return INSTANCE;
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public ValueEvaluator copyEvaluator() {
		return copy();
	}

}
