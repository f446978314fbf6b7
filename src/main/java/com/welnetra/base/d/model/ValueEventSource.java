/*
 * Strong-store source for any listener type, with a public addListener that subclasses cannot
 * override.
 */
package com.welnetra.base.d.model;

public class ValueEventSource<L> extends EventSource<L>{
    public ValueEventSource(){
        super(false);
    }

	@Override
	public final void addListener(L listener){
		super.addListener(listener);
	}
}
