/*
 * Keeps a growing list of values for each key in a WeakHashMap, so the values stay strongly
 * reachable only while the key itself is.
 */
package com.welnetra.base.cache;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class WeakMultiMap {
    private static WeakHashMap<Object, ArrayList<Object>> listsByKey = new WeakHashMap<>();

    public static void addToList(Object key, Object newValue) {
        // A null key stores nothing.
        if (key == null) {
            return;
        }
        ArrayList<Object> values = listsByKey.get(key);
        if (values == null) {
            // Each list starts with capacity 2 and grows as values are added.
            values = new ArrayList<>(2);
            listsByKey.put(key, values);
        }
        values.add(newValue);
    }
}
