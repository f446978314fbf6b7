/*
 * Strong-store ArgEventSource that makes addListener public, with no outer-reference check.
 */
package com.welnetra.base.d.model;

public class SimpleEventSource<
Sender,
Arg
>
extends ArgEventSource<
	Sender,
	Arg
>{
    public SimpleEventSource(){
        super(false);
    }

	@Override
	public void addListener(Listener<Sender,Arg> listener){
		super.addListener(listener);
	}
}
