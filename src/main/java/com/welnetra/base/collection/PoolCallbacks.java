package com.welnetra.base.collection;

/**
 * Makes the objects of an ObjectPool and is told when one is handed out and given back.
 */
public interface PoolCallbacks<T> {
    T create();

    void onAcquire(T item);

    void onRelease(T item);
}
