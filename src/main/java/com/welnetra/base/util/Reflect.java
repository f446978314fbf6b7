/*
 * Reflection helpers that create objects, read fields and invoke methods past Java access checks
 * by calling setAccessible(true) on the member they look up. The type-deriving overloads get
 * parameter types from the arguments through toTypes, which maps boxed wrappers to primitives. As
 * a result, passing an Integer matches an int parameter but not an Integer or Object one. Failures
 * go to the Asserts rethrow helpers, except in getField and getFieldValue, which return null.
 */
package com.welnetra.base.util;

import com.welnetra.base.Asserts;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Reflect {
    public static <T> T newInstance(Class<T> clazz, Object... params) {
        // newInstance(Foo.class, 3, "x") looks up the constructor Foo(int, String).
        return newInstanceWith(clazz, toTypes(params), params);
    }

    public static <T> T newInstanceWith(Class<T> clazz, Class<?>[] types, Object... params) {
        try {
            // Private constructors are found too, but only those declared by clazz itself.
            Constructor<T> ctor = clazz.getDeclaredConstructor(types);
            ctor.setAccessible(true);
            return ctor.newInstance(params);
        } catch (Throwable error) {
            Asserts.rethrowUnchecked(error);
            return null;
        }
    }

    public static Field getField(Class<?> clazz, String fieldName) {
        try {
            // getDeclaredField sees only fields declared in that exact class, so an inherited
            // field gives null.
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } catch (Throwable th) {
            return null;
        }
    }

    public static <T> T getFieldValue(Object obj, String... fieldNames) {
        // Requires a non-null object and at least one field name.
        Asserts.checkArgument(obj != null && fieldNames.length > 0);
        try {
            Class<? extends Object> clazz = obj.getClass();
            // Returns the value of the first name that resolves to a field
            for (String fieldName : fieldNames) {
                Field field = getField(clazz, fieldName);
                if (field != null) {
                    return (T) field.get(obj);
                }
            }
        } catch (Throwable th) {
        }
        return null;
    }

    public static Object invokeMethod(Object obj, String method, Object... parameters) {
        // The method is looked up on obj's runtime class with getDeclaredMethod, so an inherited
        // method is found only by passing its declaring class to invokeMethodWith.
        return invokeMethodWith(obj, obj.getClass(), method, toTypes(parameters), parameters);
    }

    public static Object invokeMethodWith(Object obj, Class<?> clazz, String method, Class<?>[] types, Object... parameters) {
        try {
            Method declaredMethod = clazz.getDeclaredMethod(method, types);
            declaredMethod.setAccessible(true);
            // An exception thrown by the invoked method arrives wrapped in
            // InvocationTargetException.
            return declaredMethod.invoke(obj, parameters);
        } catch (Throwable error) {
            Asserts.rethrowUnchecked(error);
            return null;
        }
    }

    public static Object newInstanceByName(String name, Object... params) {
        try {
            // Only a public constructor matching the arguments' types is looked up.
            Constructor<?> ctor = Class.forName(name).getConstructor(toTypes(params));
            ctor.setAccessible(true);
            return ctor.newInstance(params);
        } catch (Exception e) {
            Asserts.rethrow(e);
            return null;
        }
    }

    public static Class<?> toPrimitive(Class<?> wrapperClazz) {
        // Integer.class becomes int.class, and any non-wrapper class, such as String.class, is
        // returned unchanged.
        return wrapperClazz.equals(Boolean.class) ? Boolean.TYPE : wrapperClazz.equals(Integer.class) ? Integer.TYPE : wrapperClazz.equals(Float.class) ? Float.TYPE : wrapperClazz.equals(Double.class) ? Double.TYPE : wrapperClazz.equals(Short.class) ? Short.TYPE : wrapperClazz.equals(Long.class) ? Long.TYPE : wrapperClazz.equals(Byte.class) ? Byte.TYPE : wrapperClazz.equals(Character.class) ? Character.TYPE : wrapperClazz;
    }

    private static Class<?>[] toTypes(Object... objs) {
        // For no arguments this returns null, which getDeclaredConstructor, getConstructor and
        // getDeclaredMethod treat as an empty parameter list.
        if (objs == null || objs.length <= 0) {
            return null;
        }
        Class<?>[] result = new Class[objs.length];
        for (int i = 0; i < objs.length; i++) {
            // A null argument throws NullPointerException here, so null cannot be passed through
            // the type-deriving overloads.
            result[i] = toPrimitive(objs[i].getClass());
        }
        return result;
    }
}
