/*
 * Supplies an event code's current argument for addListenerWithArgs; setting flag.value true
 * delivers it, and onDelivered then runs.
 */
package com.welnetra.base.d.model;

import com.welnetra.base.event.ValueHolder;

public abstract class ArgProvider<S,A>{
	public final S sender;

	public ArgProvider(S sender){
		this.sender=sender;
	}

	public abstract A provide(int event,ValueHolder<Boolean> flag);

	public void onDelivered(A arg){
	}
}
