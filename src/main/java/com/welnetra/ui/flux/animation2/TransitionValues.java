/*
 * Saved curve and indices for one Transition; setters mark them stale with -1 or null.
 */
package com.welnetra.ui.flux.animation2;

import com.welnetra.ui.flux.easing.Curve;

class TransitionValues {
	public Curve value = null;
	public int index = -1;
	public int lastIndex = -1;
}
