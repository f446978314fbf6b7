package com.welnetra.ui.flux.easing;

import android.util.SparseArray;

/**
 * Utility class to provide easy use of various common easing mechanisms. This
 * can include exponential, power, overshoot, etc. Curves are cached by kind
 * and parameters.
 */
public class DpUtils {

    /**
     * Key layout: kind in bits 24 and up, first parameter in bits 12..23, second parameter in bits
     * 0..11.
     */
    private static final SparseArray<Curve> cache = new SparseArray<>();

    /**
     * A linear curve, in other words, an identity function.
     */
    public static final Curve LINEAR = new Linear();

    /**
     * The curve a transition starts with, and the one a null curve falls back to.
     */
    public static final Curve DEFAULT = LINEAR;

    /**
     * @return equivalent to exponentialIn(6f)
     */
    public static Curve exponentialIn() {
        return exponentialIn(6f);
    }

    /**
     * @return equivalent to exponentialOut(6f)
     */
    public static Curve exponentialOut() {
        return exponentialOut(6f);
    }

    /**
     * @return equivalent to exponentialInOut(6f)
     */
    public static Curve exponentialInOut() {
        return exponentialInOut(6f);
    }

    /**
     * Returns The curve associated with a slower start that accelerates
     * of {@code rate}.
     */
    public static Curve exponentialIn(float rate) {
        // The rate is truncated to tenths: 6f gives 1<<24 | 60. Rates that differ by less than 0.1
        // share a key and get the first curve created. A scaled value above 4095, or a negative
        // one, spills into the higher fields.
        int hash = 1 << 24 | (int) (rate * 10);
        Curve curve = cache.get(hash);
        if (curve == null) {
            // Mode 1 reads only the in rate, so the 0 out rate is never used.
            curve = new Exponential(1, rate, 0f);
            cache.append(hash, curve);
        }
        return curve;
    }

    /**
     * @return The curve associated with a quick start that slows with an
     * exponential based on {@code rate}.
     */
    public static Curve exponentialOut(float rate) {
        int hash = 2 << 24 | (int) (rate * 10);
        Curve curve = cache.get(hash);
        if (curve == null) {
            // Mode 2 reads only the out rate.
            curve = new Exponential(2, 0f, rate);
            cache.append(hash, curve);
        }
        return curve;
    }

    /**
     * @return exponentialInOutRates(rate, rate).
     */
    public static Curve exponentialInOut(float rate) {
        return exponentialInOutRates(rate, rate);
    }

    /**
     * @param inRate  The rate of exponential ease in.
     * @param outRate The rate of exponential ease out.
     * @return Returns The curve associated with separate curves for in
     * and out.
     */
    public static Curve exponentialInOutRates(float inRate, float outRate) {
        // Example: in 6, out 3 gives 3<<24 | 60<<12 | 30. Swapping the rates gives a different
        // key.
        int hash = 3 << 24 |
                (int) (inRate * 10) << 12 |
                (int) (outRate * 10);
        Curve curve = cache.get(hash);
        if (curve == null) {
            curve = new Exponential(3, inRate, outRate);
            cache.append(hash, curve);
        }
        return curve;
    }

    /**
     * @param rate Sets the power for the normal polynomial.
     * @return Returns The curve associated with a slow start curve based
     * on the {@code rate}.
     */
    public static Curve powerIn(float rate) {
        int hash = 4 << 24 | (int) (rate * 10);
        Curve curve = cache.get(hash);
        if (curve == null) {
            // Power doubles the rate, so rate 1 gives a quadratic.
            curve = new Power(1, rate, 0f);
            cache.append(hash, curve);
        }
        return curve;
    }

    /**
     * @param rate Sets the power for the normal polynomial.
     * @return Returns The curve associated with a quick start curve based
     * on the {@code rate}.
     */
    public static Curve powerOut(float rate) {
        int hash = 5 << 24 | (int) (rate * 10);
        Curve curve = cache.get(hash);
        if (curve == null) {
            curve = new Power(2, 0f, rate);
            cache.append(hash, curve);
        }
        return curve;
    }

    /**
     * @param rate Sets the power for the normal polynomial.
     * @return Returns The curve associated with a smooth start that
     * accelerates and gets to constant speed at the center followed
     * by a deceleration and slowing at the end. This will be
     * symmetric.
     */
    public static Curve powerInOut(float rate) {
        return powerInOut(rate, rate);
    }

    /**
     * @param inRate  Sets the power for the ease in portion.
     * @param outRate Sets the power for the ease out portion.
     * @return Returns The curve associated with separate curves for in
     * and out that applies a power function to it.
     */
    public static Curve powerInOut(float inRate, float outRate) {
        // Same layout as the exponential key, but kind 6 keeps power curves apart.
        int hash = 6 << 24 |
                (int) (inRate * 10) << 12 |
                (int) (outRate * 10);
        Curve curve = cache.get(hash);
        if (curve == null) {
            curve = new Power(3, inRate, outRate);
            cache.append(hash, curve);
        }
        return curve;
    }

    /**
     * Note, This is equivalent to backIn(0.5f).
     *
     * @return Returns The curve associated with a slow start curve that
     * dips backwards before moving to the end value.
     */
    public static Curve backIn() {
        return backIn(0.5f);
    }

    /**
     * Note, This is equivalent to backOut(0.5f).
     *
     * @return Returns The curve associated with a fast start curve
     * that overshoots and springs back to the end value.
     */
    public static Curve backOut() {
        return backOut(0.5f);
    }

    /**
     * @param rate Specifies the amount to dip backwards.
     * @return Returns The curve associated with a slow start curve that
     * dips backwards before moving to the end value.
     */
    public static Curve backIn(float rate) {
        int hash = 7 << 24 | (int) (rate * 10);
        Curve curve = cache.get(hash);
        if (curve == null) {
            // Mode 1 reads only the in strength.
            curve = new Anticipate(1, rate, 0f);
            cache.append(hash, curve);
        }
        return curve;
    }

    /**
     * @param rate Specifies the amount to overshoot.
     * @return Returns The curve associated with a fast start curve
     * that overshoots and springs back to the end value.
     */
    public static Curve backOut(float rate) {
        int hash = 8 << 24 | (int) (rate * 10);
        Curve curve = cache.get(hash);
        if (curve == null) {
            curve = new Anticipate(2, 0f, rate);
            cache.append(hash, curve);
        }
        return curve;
    }

    /**
     * This curve shoots quickly and oscillates around the value 1 with
     * shrinking swings until it settles at 1 for {@code x = 1}.
     *
     * @param size  The number of sine cycles.
     * @param decay The rate of the exponential envelope.
     * @return Returns the damped sine curve to apply.
     */
    public static Curve dampedSine(int size, float decay) {
        // Size is stored unscaled in bits 12..23, and decay is stored in tenths.
        int hash = 10 << 24 | size << 12 | (int) (decay * 10);
        Curve curve = cache.get(hash);
        if (curve == null) {
            // Mode 2 mirrors the sine, so for whole cycles the curve starts at 0 and ends at 1.
            curve = new DampedSine(2, size, decay);
            cache.append(hash, curve);
        }
        return curve;
    }

    /**
     * @return equivalent to elasticWith(3, 2.4f)
     */
    public static Curve elastic() {
        return elasticWith(3, 2.4f);
    }

    /**
     * @return Returns the elastic bounce curve for the given amplitude
     * and period.
     */
    public static Curve elasticWith(int amplitude, float period) {
        // The defaults 3 and 2.4 give 12<<24 | 3<<12 | 24.
        int hash = 12 << 24 |
                amplitude << 12 |
                (int) (period * 10);
        Curve curve = cache.get(hash);
        if (curve == null) {
            // The amplitude is passed as a float; Elastic clamps it and the period.
            curve = new Elastic(2, amplitude, period);
            cache.append(hash, curve);
        }
        return curve;
    }

    /**
     * Applies {@code easeIn}'s {@link Curve#easeIn(float)} and then
     * {@code easeOut}'s {@link Curve#easeOut(float)}; a null curve is skipped.
     *
     * @param t       The value to ease.
     * @param easeIn  The curve applied first, may be null.
     * @param easeOut The curve applied second, may be null.
     * @return Returns the eased value.
     */
    public static float applyEasing(float t, Curve easeIn, Curve easeOut) {
        // With both curves null, t is returned unchanged.
        if (easeIn != null) {
            t = easeIn.easeIn(t);
        }

        if (easeOut != null) {
            // Order matters: the out curve is applied to the already eased value, not to the
            // original t.
            t = easeOut.easeOut(t);
        }

        return t;
    }

    /**
     * Carries a fraction eased by {@code from} over to {@code to}: the fraction whose eased
     * value on {@code to} equals the eased value of {@code t} on {@code from}.
     */
    public static float interpolate(float t, Curve from, Curve to) {
        return applyEasing(t, from, to);
    }

    /**
     * @return DEFAULT
     */
    public static Curve defaultCurve() {
        return DEFAULT;
    }

    /**
     * @return powerIn(1f), a quadratic start
     */
    public static Curve accelerate() {
        return powerIn(1f);
    }

    /**
     * @return powerIn(factor): t raised to twice the factor
     */
    public static Curve accelerate(float factor) {
        return powerIn(factor);
    }

    /**
     * @return powerOut(1f), a quadratic stop
     */
    public static Curve decelerate() {
        return powerOut(1f);
    }

    /**
     * @return powerOut(factor): the mirror of accelerate(factor)
     */
    public static Curve decelerate(float factor) {
        return powerOut(factor);
    }

    /**
     * @return powerInOut(factor)
     */
    public static Curve accelerateDecelerate(float factor) {
        return powerInOut(factor);
    }

    /**
     * Mode 1 eases in, mode 2 eases out, any other mode both, with a power curve of rate.
     */
    public static Curve create(int mode, float rate) {
        return mode == 1 ? powerIn(rate) : mode == 2 ? powerOut(rate) : powerInOut(rate);
    }

    /**
     * @return decelerate(rate); of, curve, dp and dpToPx are the same curve
     */
    public static Curve create(float rate) {
        return decelerate(rate);
    }

    public static Curve of(float rate) {
        return decelerate(rate);
    }

    public static Curve curve(float rate) {
        return decelerate(rate);
    }

    public static Curve dp(float rate) {
        return decelerate(rate);
    }

    public static Curve dpToPx(float rate) {
        return decelerate(rate);
    }

    /**
     * @return accelerate(rate), the backward pair of dpToPx(rate)
     */
    public static Curve pxToDp(float rate) {
        return accelerate(rate);
    }

    /**
     * @return exponentialIn(rate)
     */
    public static Curve easeIn(float rate) {
        return exponentialIn(rate);
    }

    /**
     * @return exponentialOut(rate)
     */
    public static Curve easeOut(float rate) {
        return exponentialOut(rate);
    }

    /**
     * @return exponentialInOut()
     */
    public static Curve easeInOut() {
        return exponentialInOut();
    }

    /**
     * @return exponentialInOut(rate)
     */
    public static Curve ease(float rate) {
        return exponentialInOut(rate);
    }

    /**
     * @return exponentialOut(rate), a fast slide that settles
     */
    public static Curve slideCurve(float rate) {
        return exponentialOut(rate);
    }

    /**
     * @return decelerate(), for showing
     */
    public static Curve fadeInCurve() {
        return decelerate();
    }

    /**
     * @return accelerate(), for hiding
     */
    public static Curve fadeOutCurve() {
        return accelerate();
    }

    /**
     * @return backOut(overshoot): passes the end by the given amount and comes back
     */
    public static Curve createDamping(float overshoot) {
        return backOut(overshoot);
    }

    /**
     * @return a damped sine of {@code cycles} (rounded) swings decaying at {@code decay}
     */
    public static Curve createSpring(float cycles, float decay) {
        return dampedSine(Math.round(cycles), decay);
    }

    /**
     * @return elasticWith(amplitude, period)
     */
    public static Curve elastic(int amplitude, float period) {
        return elasticWith(amplitude, period);
    }

    /**
     * @return elasticWith(amplitude, period), a pop that bounces around the end
     */
    public static Curve popCurve(int amplitude, float period) {
        return elasticWith(amplitude, period);
    }
}
