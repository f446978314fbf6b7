/*
 * Holds the template and the per-index stop mode that bindArgs uses to build staggered children.
 */
package com.welnetra.ui.flux.animation2;

public abstract class Stagger {
    Transition target;

    public abstract int offsetFor(AnimationSet2 set, int index);
}
