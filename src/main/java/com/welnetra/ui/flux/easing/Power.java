package com.welnetra.ui.flux.easing;

import com.welnetra.base.util.MathUtils;

/**
 * Computes a simple polynomial curve. A power of 1 would compute a linear
 * curve and a power of 2 would generate a quadratic curve (x^2).
 */
class Power extends Curve {
    private final float inPower;
    private final float outPower;

    public Power(int mode, float in, float out) {
        super(mode);
        // Rates are doubled, so a rate of 1 gives a quadratic curve.
        this.inPower = Math.max(0, in * 2f);
        this.outPower = Math.max(0, out * 2f);
    }

    @Override
    protected float easeIn(float t, boolean isSecondHalf) {
        float p = isSecondHalf ? inPower : outPower;
        // A power of 2 takes a fast path that avoids Math.pow.
        return p == 2f ? t * t : (float) Math.pow(t, p);
    }

    @Override
    protected float easeOut(float t, boolean isSecondHalf) {
        float p = isSecondHalf ? inPower : outPower;
        // This is the inverse root of easeIn. For example, power 3 maps 0.125 to 0.5.
        return p == 2f ? (float) Math.sqrt(t) : MathUtils.powFloat(t, 1f / p);
    }
}
