/*
 * Consumer with a single method taking one value of the given type.
 */
package com.welnetra.base.event;

public interface Callback<T>{
	void accept(T val);
}
