/*
 * Base of the listener sources here, holding a strong or weak ListenerStore chosen once in the
 * constructor. On add, a null listener is ignored, a duplicate fails a state check, and a weak
 * store first requires the outer-reference check.
 */
package com.welnetra.base.d.model;

import com.welnetra.base.Asserts;

public abstract class EventSource<L>{
	public final ListenerStore<L> listeners;

	EventSource(boolean weak){
		listeners=weak?new WeakListenerStore<L>():new StrongListenerStore<L>();
	}

	protected void addListener(L listener){
		if(listener!=null){
			if(listeners.isWeak()){
				OuterReferenceChecker.assertReferencedByOuter(listener);
			}

			Asserts.checkState(!listeners.contains(listener));
			listeners.add(listener);
		}
	}

	public void removeListener(L listener){
		listeners.remove(listener);
	}

	public void clear(){
		listeners.clear();
	}

	/**
	 * Copies straight into the other store, so none of the checks in addListener apply.
	 */
	protected void copyListenersTo(EventSource<L> other){
		final ListenerStore<L> listenerStore=other.listeners;

		for(L l:listeners){
			listenerStore.add(l);
		}
	}


}
