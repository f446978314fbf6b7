/*
 * Eases with e^(kt) - 1 scaled to end at 1, and easeOut inverts it with a logarithm; true selects
 * the in exponent, false the out one.
 */
package com.welnetra.ui.flux.easing;

import com.welnetra.base.util.MathUtils;

/**
 * Exponential curve, normalised so that it runs from 0 to 1.
 */
class Exponential extends Curve {
    private final float inExponent;
    private final float outExponent;
    private final float inNorm;
    private final float outNorm;

    public Exponential(int mode, float in, float out) {
        super(mode);
        inExponent = in;
        outExponent = out;

        // Norms of e^k - 1 make easeIn(1) equal 1.
        inNorm = MathUtils.exp(in) - 1f;
        outNorm = MathUtils.exp(out) - 1f;
    }

    @Override
    protected float easeIn(float t, boolean isSecondHalf) {
        float e = isSecondHalf ? inExponent : outExponent;
        float n = isSecondHalf ? inNorm : outNorm;
        return (MathUtils.exp(e * t) - 1f) / n;
    }

    @Override
    protected float easeOut(float t, boolean isSecondHalf) {
        float e = isSecondHalf ? inExponent : outExponent;
        float n = isSecondHalf ? inNorm : outNorm;
        // With k = 6, easeIn(0.5) ≈ 0.047 and this returns 0.5 for it.
        return (float) (Math.log(1f + (n * t)) / e);
    }
}
