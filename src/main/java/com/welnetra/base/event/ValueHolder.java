/*
 * Mutable box for a single value; ArgEventSource uses one as a boolean out-parameter.
 */
package com.welnetra.base.event;

public class ValueHolder<V>{
	public V value;
}
