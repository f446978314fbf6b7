/*
 * Strong event source whose sender is any object and whose argument is a PooledIntMap.
 */
package com.welnetra.base.d.model;

import com.welnetra.base.collection.PooledIntMap;

public class ObjectEventSource extends SimpleEventSource<Object,PooledIntMap>{
}
