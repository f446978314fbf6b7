/*
 * Small float and int helpers: squares, exponent and power through double-precision Math, a
 * logarithm in any base, rounding, clamping and range tests.
 */
package com.welnetra.base.util;

import android.annotation.TargetApi;

public final class MathUtils {
    public static float square(float a) {
        return a * a;
    }

    public static float sumOfSquares(float a, float b) {
        return (a * a) + (b * b);
    }

    public static float exp(float f) {
        return (float) Math.exp((double) f);
    }

    @TargetApi(17)
    public static float powFloat(float a, float b) {
        return (float) Math.pow((double) a, (double) b);
    }

    public static float logBase(float aNumber, float aBase) {
        // NaN comes back for NaN input, for base 1, and for base 0 or positive infinity unless the
        // number is 1; otherwise the result is ln(number) / ln(base), so logBase(8, 2) is 3.
        if (Float.isNaN(aNumber) || Float.isNaN(aBase)) {
            return Float.NaN;
        }
        if (aBase == 1.0f) {
            return Float.NaN;
        }
        if (aNumber == 1.0f || !(aBase == 0.0f || aBase == Float.POSITIVE_INFINITY)) {
            return (float) (Math.log((double) aNumber) / Math.log((double) aBase));
        }
        return Float.NaN;
    }

    public static int roundToTenth(float f) {
        // Math.round gives an int, and integer division by 10 then drops the remainder: 2.36
        // becomes round(23.6) = 24, and then 24 / 10 = 2.
        return Math.round(10.0f * f) / 10;
    }

    public static int clampInt(int value, int minimum, int maximum) {
        // When minimum exceeds maximum, maximum wins: clampInt(5, 10, 3) returns 3.
        return Math.min(Math.max(value, minimum), maximum);
    }

    public static float clampFloat(float value, float minimum, float maximum) {
        return Math.min(Math.max(value, minimum), maximum);
    }

    public static boolean isInRange(int number, int lowerBound, int upperBound) {
        return number >= lowerBound && number <= upperBound;
    }

    public static boolean rangesOverlap(float start1, float end1, float start2, float end2) {
        // Both ends are inclusive, so touching ranges such as [0, 1] and [1, 2] count as
        // overlapping.
        return start1 <= end2 && end1 >= start2;
    }
}
