package com.welnetra.base;

import android.os.Build;

/**
 * Convenience class for getting Android SDK version information
 */
public final class SdkInfo
{
    /**
     * The API level of the current device.
     */
    public static final int sdkInt = Build.VERSION.SDK_INT;
}
