/*
 * Compares the running SDK level from SdkInfo.sdkInt against a minimum, an inclusive range, or a
 * list of exact levels.
 */
package com.welnetra.base.util;

import com.welnetra.base.SdkInfo;

public class SdkVersion {
    public static boolean isSdkAtLeast(int requiredVersion) {
        return SdkInfo.sdkInt >= requiredVersion;
    }

    public static boolean isSdkBetween(int minVersion, int maxVersion) {
        // Both bounds are inclusive: isSdkBetween(14, 16) is true for 14, 15 and 16.
        return MathUtils.isInRange(SdkInfo.sdkInt, minVersion, maxVersion);
    }

    public static boolean isSdkOneOf(int... versions) {
        boolean inArray = false;
        int sdkVersion = SdkInfo.sdkInt;
        int length = versions.length;
        // Stops at the first match; an empty list gives false.
        for (int i = 0; i < length; i++) {
            if (sdkVersion == versions[i]) {
                inArray = true;
                break;
            }
        }
        return inArray;
    }
}
