/*
 * Thin wrappers over SharedPreferences. defaultPrefs names a file after the app package with a
 * "_preferences" suffix, while the methods ending in "In" take any file name. Every write commits
 * synchronously on the calling thread.
 */
package com.welnetra.base.util;

import android.content.SharedPreferences;

import com.welnetra.base.AppContext;
import com.welnetra.base.app.App;

public class Prefs {
    public static SharedPreferences defaultPrefs() {
        return prefs(App.getAppPackage() + "_preferences");
    }

    public static SharedPreferences prefs(String prefsFileName) {
        // 4 is Context.MODE_MULTI_PROCESS
        return AppContext.getAppContext().getSharedPreferences(prefsFileName, SdkVersion.isSdkAtLeast(11) ? 4 : 0);
    }

    public static void putInt(String name, int value) {
        // commit blocks until the value is written, and its success result is ignored.
        defaultPrefs().edit().putInt(name, value).commit();
    }

    public static void putIntIn(String prefsFile, String name, int value) {
        prefs(prefsFile).edit().putInt(name, value).commit();
    }

    public static void putLongIn(String prefs, String name, long value) {
        prefs(prefs).edit().putLong(name, value).commit();
    }

    public static void putBoolean(String name, boolean value) {
        defaultPrefs().edit().putBoolean(name, value).commit();
    }

    public static void putBooleanIn(String prefsFile, String name, boolean value) {
        prefs(prefsFile).edit().putBoolean(name, value).commit();
    }

    public static int getInt(String name, int defaultValue) {
        return defaultPrefs().getInt(name, defaultValue);
    }

    public static int getIntIn(String prefsFile, String name, int defaultValue) {
        return prefs(prefsFile).getInt(name, defaultValue);
    }

    public static long getLongIn(String prefsFile, String name, long defaultValue) {
        return prefs(prefsFile).getLong(name, defaultValue);
    }

    public static boolean getBoolean(String name, boolean defaultValue) {
        return defaultPrefs().getBoolean(name, defaultValue);
    }

    public static boolean getBooleanIn(String prefsFile, String name, boolean defaultValue) {
        return prefs(prefsFile).getBoolean(name, defaultValue);
    }

    public static void increment(String prefName) {
        // A missing key reads as 0, so the first increment stores 1.
        putInt(prefName, getInt(prefName, 0) + 1);
    }

    public static void incrementIn(String prefsFile, String prefName) {
        putIntIn(prefsFile, prefName, getIntIn(prefsFile, prefName, 0) + 1);
    }
}
