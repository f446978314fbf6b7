/*
 * Callback that is told when a boost animation stops, along with whether it was canceled.
 */
package com.welnetra.master.memboost.onetapboost;

public interface AnimationStopListener {
    public void onAnimationStop(boolean canceled);
}
