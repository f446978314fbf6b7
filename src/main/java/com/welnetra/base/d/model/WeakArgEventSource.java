/*
 * ArgEventSource over a weak store; its final addListener applies the outer-reference check.
 */
package com.welnetra.base.d.model;

public class WeakArgEventSource<Sender,Arg> extends ArgEventSource<Sender,Arg>{
	public WeakArgEventSource(){
		super(true);
	}

	@Override
	public final void addListener(Listener<Sender,Arg> listener){
		super.addListener(listener);
	}
}
