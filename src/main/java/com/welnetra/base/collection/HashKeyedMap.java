package com.welnetra.base.collection;

import java.util.IdentityHashMap;

/**
 * A map keyed by object identity, for keys such as views whose equals may be overridden.
 */
public class HashKeyedMap<V> {
    private final IdentityHashMap<Object, V> map;

    public HashKeyedMap(int expectedSize) {
        map = new IdentityHashMap<>(expectedSize);
    }

    public V get(Object key) {
        return map.get(key);
    }

    public V put(Object key, V value) {
        return map.put(key, value);
    }

    public V remove(Object key) {
        return map.remove(key);
    }
}
