/*
 * Base receiver for view-removal notifications; by default it ignores them.
 */
package com.welnetra.ui.flux.util.animation;

import android.view.View;

public abstract class  AnimatorListener {
    public void onViewRemoved(View view, boolean ended) {
    }
}
