/*
 * Listener type for events that carry an object sender and a PooledIntMap argument.
 */
package com.welnetra.base.d.model;

import com.welnetra.base.collection.PooledIntMap;

public interface ObjectListener extends Listener<Object,PooledIntMap>{
}
