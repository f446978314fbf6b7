/*
 * Blends two packed ARGB ints channel by channel, each 8-bit channel moving from its start value
 * toward its end value by the fraction.
 */
package com.welnetra.ui.flux.evaluator;

/**
 * This evaluator can be used to perform type interpolation between integer
 * values that represent ARGB colors.
 */
public class ArgbEvaluator extends Evaluator {
    public static final ArgbEvaluator INSTANCE = new ArgbEvaluator();

    @Override
    public Object evaluate(Object from, Object to, float fraction) {
        return evaluateInt((Integer) from, (Integer) to, fraction);
    }

    @Override
    public int evaluateInt(int from, int to, float fraction) {
        // Masking with 0xff drops the sign bits that >> copies in when alpha is 0x80 or more.
        int C1 = ((from >> 0x18) & 0xff);
        int C2 = ((from >> 0x10) & 0xff);
        int C3 = ((from >> 0x08) & 0xff);
        int C4 = ((from >> 0x00) & 0xff);

        int D1 = ((to >> 0x18) & 0xff) - C1;
        int D2 = ((to >> 0x10) & 0xff) - C2;
        int D3 = ((to >> 0x08) & 0xff) - C3;
        int D4 = ((to >> 0x00) & 0xff) - C4;

        // Deltas can be negative; the cast truncates toward zero, so 0x00 to 0xff at 0.5 gives
        // 127.
        C1 += (int) (D1 * fraction);
        C2 += (int) (D2 * fraction);
        C3 += (int) (D3 * fraction);
        C4 += (int) (D4 * fraction);

        return (C1 << 0x18) | (C2 << 0x10) | (C3 << 0x08) | (C4 << 0x00);
    }

    @Override
    public Object evaluateOffset(Object value, Object offset) {
        throw new RuntimeException("Can't evaluate ARGB ToValue by OffsetValue");
    }
}
