/*
 * Hands out one shared object per class. getInstance looks first in the strong map, then in the
 * weak map filled by cacheInstance, and otherwise builds an object through the class's non-public
 * no-argument constructor. It stores that object strongly with putIfAbsent, so concurrent callers
 * end up with the same one. bindInstance also ties an object to an owner through WeakMultiMap,
 * which keeps it reachable while that owner is. A listener registered once, when the class loads,
 * clears both maps when the app state reaches 6.
 */
package com.welnetra.base.cache;

import com.welnetra.base.Asserts;
import com.welnetra.base.app.App;
import com.welnetra.base.app.StateListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InstanceCache {
    /**
     * Holds objects built by getInstance; entries leave only when the state listener clears the
     * map.
     */
    static final ConcurrentHashMap<Class<?>, Object> instances = new ConcurrentHashMap();
    /**
     * Keyed by each object's runtime class, so a later cacheInstance for the same class replaces
     * the earlier entry.
     */
    static final Map<Class<?>, WeakReference<Object>> weakInstances = new ConcurrentHashMap();
    private static final StateListener lifecycleListener = new StateListener() {
        @Override
        public void onStateChanged(int newState) {
            // After state 6, the next getInstance call for any class builds a new object.
            if (newState == 6) {
                InstanceCache.instances.clear();
                InstanceCache.weakInstances.clear();
            }
        }
    };

    static {
        App.stateRegistry.getObservable().register(lifecycleListener);
    }

    /**
     * The key is instance.getClass(), not the declared type T, and a null instance throws
     * NullPointerException here.
     */
    public static <T> T cacheInstance(T instance) {
        weakInstances.put(instance.getClass(), new WeakReference(instance));
        return instance;
    }

    public static <T> T bindInstance(Object owner, T instance) {
        // The weak reference alone would let the object be collected; the owner's list holds it
        // strongly for as long as the owner key stays reachable.
        WeakMultiMap.addToList(owner, cacheInstance(instance));
        return instance;
    }

    public static <T> T getInstance(Class<T> clazz) {
        if (clazz == null) {
            return null;
        }
        Object obj = instances.get(clazz);
        if (obj == null) {
            WeakReference<Object> weakReference = weakInstances.get(clazz);
            if (weakReference != null) {
                obj = weakReference.get();
                // A weakly cached class whose object has already been collected fails this check
                // instead of falling through to construction.
                Asserts.checkArgument(obj != null);
            }
        }
        if (obj == null) {
            try {
                Constructor<T> ctor = clazz.getDeclaredConstructor(new Class[0]);
                // Cached classes are expected to hide their constructor
                Asserts.checkState(!Modifier.isPublic(ctor.getModifiers()));
                ctor.setAccessible(true);
                obj = ctor.newInstance(new Object[0]);
                // Two threads may both construct an object; putIfAbsent keeps the first one
                // stored, and the other thread returns that one and drops its own.
                Object existing = instances.putIfAbsent(clazz, obj);
                if (existing != null) {
                    obj = existing;
                }
            } catch (Throwable error) {
                // A missing no-argument constructor, a failed visibility check or a throwing
                // constructor all end up here; if rethrowUnchecked returns, obj stays null and
                // null is returned.
                Asserts.rethrowUnchecked(error);
            }
        }
        return (T) obj;
    }

    public static void releaseInstance(Object o) {
        Class<?> clazz = o.getClass();
        WeakReference<Object> weakReference = weakInstances.get(clazz);
        // The identity check removes the entry only when it still refers to this exact object, so
        // releasing an older instance leaves a newer one of the same class cached; the strong map
        // is not touched.
        if (weakReference != null && weakReference.get() == o) {
            weakInstances.remove(clazz);
        }
    }
}
