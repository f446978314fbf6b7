/*
 * Converts density-independent values to pixels, using the screen density read once at class load
 * from the shared ScreenMetrics instance.
 */
package com.welnetra.ui.units;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.util.MathUtils;
import com.welnetra.ui.screen.ScreenMetrics;

/**
 * Utilities for dimension calculations, including mapping between device independent pixels
 * and real pixels.
 */
public class Dimens
{
    public static final float DENSITY = InstanceCache.getInstance(ScreenMetrics.class).getDensity();

    public static int dpToPx(float dp)
    {
        return Math.round(scaleDp(dp));
    }

    public static float scaleDp(float dp)
    {
        return DENSITY * dp;
    }

    public static int scaleRounded(float baseValue, float scale)
    {
        // Both bounds are infinite, so they stay unscaled and the product is only rounded.
        return scaleClamped(baseValue, scale, true, Float.NEGATIVE_INFINITY, true, Float.POSITIVE_INFINITY);
    }

    public static int scaleClamped(float baseValue, float scale, boolean hasMin, float min, boolean hasMax, float max)
    {
        float value = baseValue * scale;
        // Only the bounds are treated as dp and multiplied by density; baseValue * scale is used
        // as given. For example, at density 2 a 12 dp minimum becomes 24. Infinite bounds pass
        // through unchanged.
        min = hasMin && min != Float.NEGATIVE_INFINITY ? scaleDp(min) : min;
        max = hasMax && max != Float.POSITIVE_INFINITY ? scaleDp(max) : max;
        return Math.round(MathUtils.clampFloat(value, min, max));
    }

    public static float multiply(float baseValue, float scale)
    {
        return baseValue * scale;
    }
}
