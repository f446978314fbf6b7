/*
 * Base for evaluators; int and float forms return 0 unless overridden, while the object forms must
 * be implemented.
 */
package com.welnetra.ui.flux.evaluator;

public abstract class Evaluator {
    public int evaluateInt(int from, int to, float fraction) {
        return 0;
    }

    public float evaluateFloat(float from, float to, float fraction) {
        return 0f;
    }

    public abstract Object evaluateOffset(Object value, Object offset);

    public abstract Object evaluate(Object from, Object to, float fraction);
}
