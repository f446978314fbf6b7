/*
 * Exposes an AnimatorSet's evaluator ends and tag as a ValueProvider. Start values are offered
 * while STATIC_VALUE is set and end values while DYNAMIC_VALUE is set; every getter ignores index,
 * so all children receive the same value.
 */
package com.welnetra.ui.flux.animation2;

class SetValueProvider extends ValueProvider {
	final AnimatorSet delegate;
	
	SetValueProvider(AnimatorSet delegate) {
		this.delegate = delegate;
	}
	
	@Override
	public boolean hasStartValues() {
		return delegate.hasFlag(AnimatorSet.STATIC_VALUE);
	}
	
	@Override
	public boolean hasEndValues() {
		return delegate.hasFlag(AnimatorSet.DYNAMIC_VALUE);
	}
	
	@Override
	public Object getStartValue(int index) {
		return delegate.evaluator.getStartValue();
	}
	
	@Override
	public Object getEndValue(int index) {
		return delegate.evaluator.getEndValue();
	}
	
	@Override
	public Object getTagValue(int index) {
		return delegate.tag;
	}
}
