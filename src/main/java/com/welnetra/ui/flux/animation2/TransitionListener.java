/*
 * Receives the events that Transition's notify methods forward through TransitionListenerList, and
 * subclasses override only what they need. onEnd's second argument is the canceled flag given to
 * notifyEnd.
 */
package com.welnetra.ui.flux.animation2;

/**
 * Callbacks for transition events; every method does nothing by default.
 */
public abstract class TransitionListener {
	public void onStart(Transition transition) {
	
	}
	
	public void onEnd(Transition transition, boolean interrupted) {
	
	}
	
	public void onPause(Transition transition) {
	
	}
	
	public void onResume(Transition transition) {
	
	}
	
	public void onRepeat(Transition transition) {
	
	}
	
	public void onCancel(Transition transition) {
	
	}
	
	public void onUpdate(Transition transition) {
	
	}
	
	public void onStep(Transition transition) {
	
	}
	
	public void onFinish(Transition transition) {
	
	}
}
