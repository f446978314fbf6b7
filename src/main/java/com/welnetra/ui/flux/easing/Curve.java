package com.welnetra.ui.flux.easing;

/**
 * A curve maps a fraction in the range 0..1 onto an eased fraction.
 *
 * <p>Mode 1 applies the in curve, mode 2 applies the out curve mirrored
 * around the end of the range, and any other mode applies the in curve to
 * the first half of the range and the mirrored out curve to the second half.
 */
public abstract class Curve {
    /**
     * 1 = in only, 2 = mirrored out, anything else = split in/out.
     */
    public final int mode;

    public Curve(int mode) {
        this.mode = mode;
    }

    /**
     * Applies the curve's first function to {@code t}, arranged according
     * to the {@link #mode}.
     *
     * @param t The value to be eased along the curve.
     * @return The new value.
     */
    public final float easeIn(float t) {
        switch (mode) {
            default:
                // Each half is squeezed into 0..0.5 by doubling t and halving the result. If the
                // inner function maps 1 to 1, both halves meet at 0.5.
                return t < 0.5f
                    ? easeIn(t * 2f, true) * 0.5f
                    : (1f - easeIn((1f - t) * 2f, false)) * 0.5f + 0.5f;

            case 1:
                return easeIn(t, true);

            case 2:
                // Mirrored: f(t) = 1 - g(1 - t), so g(0) = 0 gives f(1) = 1.
                return 1f - easeIn(1f - t, false);
        }
    }

    /**
     * Applies the curve's second function to {@code t}, arranged according
     * to the {@link #mode} in the same way as {@link #easeIn(float)}.
     *
     * @param t The value to be eased along the curve.
     * @return The new value.
     */
    public final float easeOut(float t) {
        switch (mode) {
            default:
                return t < 0.5f
                    ? easeOut(t * 2f, true) * 0.5f
                    : (1f - easeOut((1f - t) * 2f, false)) * 0.5f + 0.5f;

            case 1:
                return easeOut(t, true);

            case 2:
                return 1f - easeOut(1f - t, false);
        }
    }

    /**
     * The eased fraction for {@code t}: the curve's first function, as animations apply it.
     */
    public float interpolate(float t) {
        return easeIn(t);
    }

    /**
     * isSecondHalf is true in mode 1 and in the first half of the split mode. It is false in mode
     * 2 and in the second half.
     */
    protected abstract float easeIn(float t, boolean isSecondHalf);

    protected abstract float easeOut(float t, boolean isSecondHalf);
}
