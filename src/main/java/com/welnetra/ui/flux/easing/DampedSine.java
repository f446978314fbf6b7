/*
 * Eases with a sine wave under an exponential envelope normalised to reach 1 at t = 1; easeOut
 * returns its input unchanged.
 */
package com.welnetra.ui.flux.easing;

import com.welnetra.base.util.MathUtils;

/**
 * A sine wave that ends on a crest, scaled by a normalised exponential
 * envelope.
 */
class DampedSine extends Curve {
    private final float phase;
    private final float decay;
    private final float normalizer;

    public DampedSine(int mode, float cycles, float decayRate) {
        super(mode);
        cycles = Math.max(0f, cycles);
        decayRate = Math.max(0, decayRate);

        // Whole cycles plus a quarter turn make the sine 1 at t = 1.
        this.phase = cycles * 6.2831855f + 1.5707964f;
        this.decay = decayRate;
        this.normalizer = MathUtils.exp(decay) - 1f;
    }

    @Override
    protected float easeIn(float t, boolean isSecondHalf) {
        // Zero decay would make the normaliser zero, so the envelope becomes t.
        return (float) (((decay == 0)
                                ? t
                                : (MathUtils.exp(decay * t) - 1f) / normalizer)
                                * Math.sin(phase * t));
    }

    @Override
    protected float easeOut(float t, boolean isSecondHalf) {
        return t;
    }
}
