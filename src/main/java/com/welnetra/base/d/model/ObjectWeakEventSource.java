/*
 * Weak-store counterpart of ObjectEventSource, holding its listeners only through weak references.
 */
package com.welnetra.base.d.model;

import com.welnetra.base.collection.PooledIntMap;

public class ObjectWeakEventSource extends WeakArgEventSource<Object,PooledIntMap>{
}
