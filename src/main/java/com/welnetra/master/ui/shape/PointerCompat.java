/*
 * Thin static wrappers over the indexed MotionEvent pointer methods. ViewUtils calls them only
 * when its reflection check has set HAS_MULTITOUCH.
 */
package com.welnetra.master.ui.shape;

import android.view.MotionEvent;

class PointerCompat {

    public static float getX(MotionEvent event, int index) {
        return event.getX(index);
    }

    public static float getY(MotionEvent event, int index) {
        return event.getY(index);
    }

    public static int getPointerId(MotionEvent event, int index) {
        return event.getPointerId(index);
    }

    public static int findPointerIndex(MotionEvent event, int pointerId) {
        return event.findPointerIndex(pointerId);
    }

}
