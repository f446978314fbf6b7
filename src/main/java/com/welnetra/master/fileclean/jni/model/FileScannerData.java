/*
 * Lets native code store and read integers by key in the preferences named "fsd".
 */
package com.welnetra.master.fileclean.jni.model;

import com.welnetra.data.PreferenceStorage;

import org.chromium.base.CalledByNative;

public class FileScannerData extends PreferenceStorage {
    protected FileScannerData() {
        super("fsd");
    }


    @CalledByNative
    public boolean updateInt(String key, int value) {
        // commit() writes synchronously and returns whether the write succeeded, and that result
        // goes back to the native caller.
        return getPreferences().edit().putInt(key, value).commit();
    }

    @CalledByNative
    public int getInt(String key) {
        // A key that was never written reads as 0.
        return getPreferences().getInt(key, 0);
    }
}
