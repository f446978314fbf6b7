/*
 * Holds the transform-aware touch, hit-rect and invalidation logic that the other compat views
 * call as static helpers, and applies it to a plain View. shouldDispatch maps an event through the
 * inverse of the view's ViewTransformHelper matrix and rejects DOWN events that land outside the
 * view. computeHitRect reports the transformed bounds. When transforms are emulated, invalidate
 * clears the helper's hardware layer; otherwise markInvalidated also sets a flag in View's private
 * state through reflection.
 */
package com.welnetra.ui.flux.util.compat;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welnetra.base.util.Reflect;
import com.welnetra.ui.flux.animation.ViewTransformHelper;

import java.lang.reflect.Field;

public class ViewCompat extends View {

    /**
     * Static scratch buffers shared by every view that uses these helpers, so their contents are
     * valid only within one call.
     */
    private static final RectF scratchRect = new RectF();
    private static final float[] scratchPoints = new float[2];

    /**
     * Looked up only when transforms are emulated; otherwise it stays null, and markInvalidated
     * returns before using it.
     */
    private static final Field privateFlagsField = ViewTransformHelper.nativeTransformSupported ? null : Reflect.getField(View.class, "mPrivateFlags");

    private boolean dispatching = false;

    public ViewCompat(Context context) {
        super(context);
    }

    public ViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called by the framework, wherein we check for a transform; if present, we adjust the motion
     * event and pass it into handleTouch.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // A nested dispatch during handleTouch skips the mapping that offsetLocation has already
        // applied to this event.
        if (dispatching) {
            return super.dispatchTouchEvent(ev);
        }
        if (!shouldDispatch(this, ev)) {
            return false;
        }
        dispatching = true;
        boolean handled = handleTouch(ev);
        dispatching = false;
        return handled || super.dispatchTouchEvent(ev);
    }

    protected boolean handleTouch(MotionEvent ev) {
        return false;
    }

    @Override
    public void getHitRect(Rect outRect) {
        if (!computeHitRect(this, outRect)) {
            super.getHitRect(outRect);
        }
    }

    public static boolean shouldDispatch(View view, MotionEvent event) {
        if (ViewTransformHelper.hasTransformAnimation(view)) {
            // If the view has a transform, we have to do some manual picking.
            return transformTouchEvent(view, event);
        }
        return true;
    }

    private static boolean transformTouchEvent(View view, MotionEvent ev) {
        // CANCEL passes through unmapped, so a gesture can always be ended.
        if (ev.getAction() != MotionEvent.ACTION_CANCEL) {
            // First: inverse-transform the coordinates of the event.
            float[] xtmp = scratchPoints;
            float oldx = xtmp[0] = ev.getX();
            float oldy = xtmp[1] = ev.getY();
            ViewTransformHelper.getOrCreate(view).getInverseMatrix().mapPoints(xtmp);
            // Second: check whether the touched point lies within the view.
            boolean valid;
            // getAction compares the full action value, so a second finger's pointer-down counts
            // as a follow-up; the DOWN bounds check is inclusive, so a point exactly on the right
            // or bottom edge still counts.
            if (ev.getAction() != MotionEvent.ACTION_DOWN) {
                // Follow-up events are always passed on.
                valid = true;
            } else {
                // For initial inputs, ensure the point is inside the view's bounds.
                valid = xtmp[0] >= 0 && xtmp[0] <= view.getWidth() && xtmp[1] >= 0 && xtmp[1] <= view.getHeight();
            }
            // offsetLocation changes the event in place, so handleTouch and the framework dispatch
            // both see the untransformed coordinates.
            if (valid) {
                // Adjust the motion event.
                ev.offsetLocation(xtmp[0] - oldx, xtmp[1] - oldy);
                return true;
            }
        } else {
            return true;
        }
        // A DOWN outside the view returns false, so dispatchTouchEvent declines the whole gesture.
        return false;
    }

    public static boolean computeHitRect(View view, Rect outRect) {
        if (ViewTransformHelper.hasTransformAnimation(view)) {
            RectF scratch = ViewCompat.scratchRect;
            ViewTransformHelper.getBoundingRect(view, scratch);
            // Rounding outward keeps the integer rect covering the float bounds; for example, left
            // 10.4 becomes 10 and right 50.2 becomes 51.
            outRect.set((int) Math.floor(scratch.left),
                    (int) Math.floor(scratch.top),
                    (int) Math.ceil(scratch.right),
                    (int) Math.ceil(scratch.bottom));
            return true;
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (!ViewTransformHelper.nativeTransformSupported && ViewTransformHelper.hasTransformAnimation(this)) {
            ViewTransformHelper.getOrCreate(this).setHardwareLayer(true);
        }
    }

    @Override
    public void invalidate() {
        if (!ViewTransformHelper.nativeTransformSupported && ViewTransformHelper.hasTransformAnimation(this)) {
            ViewTransformHelper.getOrCreate(this).clearHardwareLayer();
        } else {
            super.invalidate();
            markInvalidated(this);
        }
    }

    /**
     * Does nothing on devices with native transforms; any failure in the reflective read or write
     * is swallowed, so invalidate still returns normally.
     */
    static void markInvalidated(View view) {
        if (ViewTransformHelper.nativeTransformSupported) {
            return;
        }
        try {
            // Sets bit 0x200000 in the view's private flags via reflection.
            privateFlagsField.set(view, ((Integer) privateFlagsField.get(view)) | 0x200000);
        } catch (Throwable ignored) {
        }
    }
}
