/*
 * Fans each Transition event out to the listeners in the inherited listeners collection, in its
 * iteration order, and calls nothing when that collection is null. Adding and removing come from
 * ValueEventSource. copy builds a new list object filled by copyListenersTo, and clone returns
 * that copy typed as Object. Transition.copyInto uses copy so that a copied transition gets its
 * own list object.
 */
package com.welnetra.ui.flux.animation2;

import com.welnetra.base.d.model.ValueEventSource;

public class TransitionListenerList extends ValueEventSource<TransitionListener> {
	@Override
	public Object clone() {
		return copy();
	}
	
	public void notifyStart(Transition animator) {
		if (listeners != null) {
			for (TransitionListener listener : listeners) {
				listener.onStart(animator);
			}
		}
	}
	
	public void notifyEnd(Transition animator, boolean canceled) {
		// The canceled flag is passed through unchanged as onEnd's interrupted argument.
		if (listeners != null) {
			for (TransitionListener listener : listeners) {
				listener.onEnd(animator, canceled);
			}
		}
	}
	
	public void notifyResume(Transition animator) {
		if (listeners != null) {
			for (TransitionListener listener : listeners) {
				listener.onResume(animator);
			}
		}
	}
	
	public void notifyPause(Transition animator) {
		if (listeners != null) {
			for (TransitionListener listener : listeners) {
				listener.onPause(animator);
			}
		}
	}
	
	public void notifyRepeat(Transition animator) {
		if (listeners != null) {
			for (TransitionListener listener : listeners) {
				listener.onRepeat(animator);
			}
		}
	}
	
	public void notifyCancel(Transition animator) {
		if (listeners != null) {
			for (TransitionListener listener : listeners) {
				listener.onCancel(animator);
			}
		}
	}
	
	public void notifyUpdate(Transition animator) {
		if (listeners != null) {
			for (TransitionListener listener : listeners) {
				listener.onUpdate(animator);
			}
		}
	}
	
	public void notifyStep(Transition animator) {
		if (listeners != null) {
			for (TransitionListener listener : listeners) {
				listener.onStep(animator);
			}
		}
	}
	
	public void notifyFinish(Transition animator) {
		if (listeners != null) {
			for (TransitionListener listener : listeners) {
				listener.onFinish(animator);
			}
		}
	}
	
	public TransitionListenerList copy() {
		TransitionListenerList copy = new TransitionListenerList();
		copyListenersTo(copy);
		return copy;
	}
}
