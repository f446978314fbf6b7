package com.welnetra.base.collection;

import java.util.Arrays;

/**
 * A small map from int keys to values, kept sorted by key. Instances taken with obtain() go back
 * to a shared pool on recycle(), so a map must not be used after it is recycled.
 */
public class PooledIntMap {
    private static final int MAX_POOL_SIZE = 16;
    private static final PooledIntMap[] pool = new PooledIntMap[MAX_POOL_SIZE];
    private static int poolSize;

    private int[] keys = new int[4];
    private Object[] values = new Object[4];
    private int size;

    public static PooledIntMap obtain() {
        synchronized (pool) {
            if (poolSize > 0) {
                PooledIntMap map = pool[--poolSize];
                pool[poolSize] = null;
                return map;
            }
        }
        return new PooledIntMap();
    }

    /**
     * A new map that is not taken from the pool; it may still be recycled into it.
     */
    public static PooledIntMap create() {
        return new PooledIntMap();
    }

    public static PooledIntMap of(int key, Object value) {
        return obtain().put(key, value);
    }

    /**
     * Accepts a null map and returns the default in that case.
     */
    public static <T> T getOrDefaultOf(PooledIntMap map, int key, T defaultValue) {
        return map == null ? defaultValue : map.getOrDefault(key, defaultValue);
    }

    public PooledIntMap put(int key, Object value) {
        int index = Arrays.binarySearch(keys, 0, size, key);
        if (index >= 0) {
            values[index] = value;
            return this;
        }
        index = ~index;
        if (size == keys.length) {
            keys = Arrays.copyOf(keys, size * 2);
            values = Arrays.copyOf(values, size * 2);
        }
        System.arraycopy(keys, index, keys, index + 1, size - index);
        System.arraycopy(values, index, values, index + 1, size - index);
        keys[index] = key;
        values[index] = value;
        ++size;
        return this;
    }

    public <T> T get(int key) {
        return getOrDefault(key, null);
    }

    public <T> T get(int key, T defaultValue) {
        return getOrDefault(key, defaultValue);
    }

    /**
     * The default is returned only for an absent key; a key put with null gives null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getOrDefault(int key, T defaultValue) {
        int index = Arrays.binarySearch(keys, 0, size, key);
        return index >= 0 ? (T) values[index] : defaultValue;
    }

    public int size() {
        return size;
    }

    public int keyAt(int index) {
        return keys[index];
    }

    @SuppressWarnings("unchecked")
    public <T> T valueAt(int index) {
        return (T) values[index];
    }

    /**
     * Clears the map and hands it back to the pool, unless the pool is full.
     */
    public void recycle() {
        Arrays.fill(values, 0, size, null);
        size = 0;
        synchronized (pool) {
            for (int i = 0; i < poolSize; ++i) {
                if (pool[i] == this) return;
            }
            if (poolSize < MAX_POOL_SIZE) {
                pool[poolSize++] = this;
            }
        }
    }
}
