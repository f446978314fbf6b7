/*
 * Common base for the torch implementations. Subclasses switch the light on and off, report their
 * state through isOn, and announce each change to the listeners of a lazily created event source.
 */
package com.welnetra.master.torch;

import com.welnetra.base.d.model.WeakArgEventSource;

public abstract class FlashController {
	protected WeakArgEventSource<Void, Boolean> stateNotifier;
	
	public WeakArgEventSource<Void, Boolean> getStateNotifier() {
		if(stateNotifier == null) {
			stateNotifier = new WeakArgEventSource<Void, Boolean>();
		}
		return stateNotifier;
	}
	
	public abstract void turnOn();
	
	public abstract void turnOff();
	
	public abstract boolean isOn();
}
