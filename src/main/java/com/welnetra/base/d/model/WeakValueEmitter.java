/*
 * Weak-store source whose emit registers a listener after the outer-reference check.
 */
package com.welnetra.base.d.model;

public class WeakValueEmitter<L> extends EventSource<L>{
	public WeakValueEmitter(){
		super(true);
	}

	public final void emit(L listener){
		addListener(listener);
	}
}
