/*
 * Numeric helpers: ratio gives current/range clamped to [0, 1], 0 for a negative current and 1 for
 * a zero range; requireNonNegative throws on negative input.
 */
package com.welnetra.ui.flux.animation2;

class MathUtil {

    public static float ratio(int current, int range) {
        if (current < 0) {
            return 0;
        }
        return range == 0 ? 1f : clamp((float) current / range);
    }

    public static float clamp(float finalValue) {
        return Math.min(1f, Math.max(0f, finalValue));
    }

    public static void requireNonNegative(int i) {
        if (i < 0) {
            throw new RuntimeException("value can't be negative");
        }
    }
}
