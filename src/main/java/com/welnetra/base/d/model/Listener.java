/*
 * Receives an int event code with its sender and argument, either of which may be null.
 */
package com.welnetra.base.d.model;

public interface Listener<S,A>{
	void onEvent(S sender,int event,A arg);
}
