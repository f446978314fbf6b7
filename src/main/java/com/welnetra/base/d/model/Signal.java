/*
 * Event source without arguments; fire calls onEvent on each subscriber, newest first, and
 * fireIfPresent accepts a null signal.
 */
package com.welnetra.base.d.model;

public abstract class Signal extends EventSource<Subscriber>{
    Signal(boolean weak){
        super(weak);
    }

	public static void fireIfPresent(Signal source){
		if(source!=null){
			source.fire();
		}
	}

	public void fire(){
	    for(Subscriber listener:listeners){
	        listener.onEvent();
        }
    }
}
