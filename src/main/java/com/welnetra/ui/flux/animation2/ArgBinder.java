/*
 * Receives a set's bindArgs arguments when that set has no stagger.
 */
package com.welnetra.ui.flux.animation2;

public interface ArgBinder {
    void apply(AnimationSet2 animator, Object... args);
}
