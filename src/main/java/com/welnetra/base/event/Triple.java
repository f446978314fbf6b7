package com.welnetra.base.event;

/**
 * Pair with a third value: mutable public fields that may be null, no equals or hashCode.
 */
public class Triple<T1,T2,T3> extends Pair<T1,T2>{
	public T3 third;

	public Triple(T1 first,T2 second,T3 third){
		super(first,second);
		this.third=third;
	}
}
