/*
 * Reads Android system properties by reflection on the hidden android.os.SystemProperties class.
 * Its methods are resolved once in a static initializer, and each lookup invokes the one-argument
 * get.
 */
package com.obmetra.dl.internal.ads;

import java.lang.reflect.Method;

public final class SystemPropertyReader {

    /**
     * Stays null if the class or method can't be resolved; getProperty then fails inside its try
     * and returns null.
     */
    private static Method getMethod = null;

    static {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");

            getMethod = clazz.getDeclaredMethod("get", String.class);
            getMethod.setAccessible(true);
            Method getStringMethod = clazz.getDeclaredMethod("get", new Class[]{String.class, String.class});
            getStringMethod.setAccessible(true);
            Method getIntMethod = clazz.getDeclaredMethod("getInt", String.class, int.class);
            getIntMethod.setAccessible(true);
            Method getLongMethod = clazz.getDeclaredMethod("getLong", String.class, long.class);
            getLongMethod.setAccessible(true);
            Method getBooleanMethod = clazz.getDeclaredMethod("getBoolean", String.class, boolean.class);
            getBooleanMethod.setAccessible(true);
            Method setMethod = clazz.getDeclaredMethod("set", String.class, String.class);
            setMethod.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get is static, so it is invoked with a null receiver; any failure yields null instead of an
     * exception, and otherwise the property value is returned as get gives it.
     */
    public static String getProperty(String key){
        String value = null;
        try {
            value = (String) getMethod.invoke(null, key);
        } catch (Exception e) {

        }
        return value;
    }
}
