/*
 * Concrete GatedSignal that makes addListener public; its behaviour is the same as the parent's.
 */
package com.welnetra.base.d.model;

public class GatedSignalImpl extends GatedSignal{
	@Override
	public void addListener(Subscriber listener){
		super.addListener(listener);
	}
}
