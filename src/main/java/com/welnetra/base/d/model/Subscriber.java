/*
 * Callback for events without arguments, from a Signal or a JoinedEventSource.
 */
package com.welnetra.base.d.model;

public interface Subscriber{
	void onEvent();
}
