package com.welnetra.base.collection;

import java.util.ArrayList;

/**
 * Keeps released objects for reuse: at most maxSize of them, with room for initialCapacity made
 * up front. What is released beyond maxSize is dropped.
 */
public class ObjectPool<T> {
    private final ArrayList<T> free;
    private final int maxSize;
    private final PoolCallbacks<T> callbacks;

    public ObjectPool(int maxSize, int initialCapacity, PoolCallbacks<T> callbacks) {
        this.free = new ArrayList<>(initialCapacity);
        this.maxSize = maxSize;
        this.callbacks = callbacks;
    }

    public T acquire() {
        int count = free.size();
        T item = count > 0 ? free.remove(count - 1) : callbacks.create();
        callbacks.onAcquire(item);
        return item;
    }

    public void release(T item) {
        callbacks.onRelease(item);
        if (free.size() < maxSize) {
            free.add(item);
        }
    }
}
