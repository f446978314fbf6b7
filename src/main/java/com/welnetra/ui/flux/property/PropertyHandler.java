/*
 * Base for handlers that animate one numbered property of a target held through a weak reference.
 * The evaluator is built once during construction by the subclass's createEvaluator.
 */
package com.welnetra.ui.flux.property;

import com.welnetra.ui.flux.animation.evaluator.ValueEvaluator;

import java.lang.ref.WeakReference;

public abstract class PropertyHandler {
	public final WeakReference<Object> target;
	protected int propertyId;
	public final ValueEvaluator evaluator;
	
	public PropertyHandler(Object target, int propertyId) {
		this.target = new WeakReference<Object>(target);
		this.propertyId = propertyId;
		// This runs before the subclass constructor body, so propertyId is already set but
		// subclass field initializers have not yet run.
		this.evaluator = createEvaluator();
	}
	
	public void setValue(float fromStartFraction){};

	public abstract void updateValue(float fromStartFraction, boolean isFinish);

	abstract public void captureValue();

    public abstract void setAnimating(boolean animating);

    public final void setPropertyId(int propertyId) {
		// Changing the id does not rebuild the evaluator.
		this.propertyId = propertyId;
	}
	
	public final boolean isTargetAlive(){
		return target.get() != null;
	}

	protected final void throwUnsupportedProperty (){
		throw new IllegalArgumentException("propertyId=" + propertyId + " can't be handled by " + this.getClass().getSimpleName());
	}
	
	protected abstract ValueEvaluator createEvaluator();
}
