package com.welnetra.ui.flux.easing;

/**
 * Applies a curve that causes the value to back up slightly then snap forward
 * to the value.
 */
class Anticipate extends Curve {
    private final float inStrength;
    private final float outStrength;

    public Anticipate(int mode, float in, float out) {
        super(mode);
        // A negative strength is clamped to 0, which leaves a plain cubic.
        this.inStrength = Math.max(0f, in);
        this.outStrength = Math.max(0f, out);
    }

    @Override
    protected float easeIn(float t, boolean isSecondHalf) {
        float s = isSecondHalf ? inStrength : outStrength;
        // t³ - s·t·sin(πt) is 0 at t = 0 and 1 at t = 1. With s = 0.5 and t = 0.5 it gives 0.125 -
        // 0.25 = -0.125, the backward dip.
        return (float) (t * t * t - t * s * Math.sin(3.1415927f * t));
    }

    @Override
    protected float easeOut(float t, boolean isSecondHalf) {
        return t;
    }
}
