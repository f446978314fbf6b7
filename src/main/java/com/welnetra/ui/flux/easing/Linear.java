package com.welnetra.ui.flux.easing;

/**
 * Provides a simple linear mapping of the value to itself.
 */
class Linear extends Curve {
    public Linear() {
        // Mode 1, so both functions pass t through with no mirroring or splitting.
        super(1);
    }

    @Override
    protected float easeIn(float t, boolean isSecondHalf) {
        return t;
    }

    @Override
    protected float easeOut(float t, boolean isSecondHalf) {
        return t;
    }
}
