package com.welnetra.base.d.model;

/**
 * A strong Signal that calls a newly added subscriber at once while its gate is open, and clears
 * all subscribers after firing when pending is set.
 */
public abstract class GatedSignal extends Signal{
	private Gate gate;
	private boolean pending;

	@Override
	public void fire(){
		super.fire();
		if(pending){
			clear();
		}
	}

	@Override
	protected void addListener(Subscriber listener){
		super.addListener(listener);
		if(gate != null && gate.isOpen()){
			listener.onEvent();
		}
	}

	protected GatedSignal(){
		super(false);
	}
}
