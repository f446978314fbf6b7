package com.welnetra.ui.flux.easing;

import com.welnetra.base.util.MathUtils;

/**
 * A bouncing curve: the range is split into segments that shrink by the
 * period factor, and each segment is drawn as a parabola.
 */
class Elastic extends Curve {
    private final float amplitude;
    private final float period;

    public Elastic(int mode, float a, float p) {
        super(mode);
        // Amplitude is kept non-negative. Period is kept above 1 so the log base p and the
        // division by 1 - p stay defined.
        this.amplitude = Math.max(0f, a);
        this.period = Math.max(1.001f, p);
    }

    @Override
    protected float easeIn(float t, boolean isSecondHalf) {
        float a = amplitude;
        float p = period;

        float s = MathUtils.powFloat(p, a) * 0.5f + (1f - MathUtils.powFloat(p, a)) / (1f - p);

        // Find the segment k that contains t and evaluate its parabola.
        float k = (float) Math.floor(MathUtils.logBase(-t * s * (1 - p) + 1, p));
        float q = (1 - MathUtils.powFloat(p, k)) / ((1 - p) * s);
        float r = (1 - MathUtils.powFloat(p, k + 1)) / ((1 - p) * s);
        float j = (q + r) * 0.5f;
        // The parabola is zero at the segment ends q and r (r = 2j - q). It peaks at p^(k-a) at
        // the midpoint j.
        return -(MathUtils.powFloat((1f / p), a - k)) / ((j - q) * (j - q)) * (t - j - (j - q)) * (t - j + (j - q));
    }

    @Override
    protected float easeOut(float t, boolean isSecondHalf) {
        // The out function is the identity.
        return t;
    }
}
