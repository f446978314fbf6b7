/*
 * Gives child i a stop mode of offset × i, so an offset of 50 yields 0, 50, 100.
 */
package com.welnetra.ui.flux.animation2;

class LinearStagger extends Stagger {
    private final int offset;

    public LinearStagger(int offset) {
        this.offset = offset;
    }

    @Override
    public int offsetFor(AnimationSet2 set, int index) {
        return offset * index;
    }
}
