/*
 * Static helpers that read or write a declared field, or call a declared method, through
 * reflection after making it accessible. Any exception is logged as a warning and swallowed, so a
 * failure returns null or does nothing.
 */
package com.welnetra.master.ui.view;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Reflect {

    private static final String TAG = Reflect.class.getName();

    public static Object getField(Class<?> base, String fieldName, Object o) {
        Object r = null;

        try {
            // getDeclaredField sees only fields declared on base itself, not inherited ones; o may
            // be null for a static field.
            Field field = base.getDeclaredField(fieldName);
            field.setAccessible(true);
            r = field.get(o);
        } catch (Exception e) {
            Log.w(TAG, Log.getStackTraceString(e));
        }

        return r;
    }

    public static void setField(Class<?> base, String fieldName, Object o, Object value) {

        try {
            Field field = base.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(o, value);
        } catch (Exception e) {
            Log.w(TAG, Log.getStackTraceString(e));
        }
    }

    public static Object invokeMethod(Class<?> base, String methodName, Class<?>[] parmType,
            Object o, Object... parms) {
        Object r = null;

        try {
            Method method = base.getDeclaredMethod(methodName, parmType);
            method.setAccessible(true);
            // A null result can mean a failed lookup or call as well as a method that returned
            // null or void.
            r = method.invoke(o, parms);
        } catch (Exception e) {
            Log.w(TAG, Log.getStackTraceString(e));
        }

        return r;
    }
}
