/*
 * Abstract ViewGroup base with the shared transform-aware behaviour. Touch events are mapped by
 * ViewCompat.shouldDispatch before handleTouch and normal dispatch, and hit rects come from
 * ViewCompat.computeHitRect. While transforms are emulated, clearing the helper's hardware layer
 * replaces normal invalidation, and children whose bounds fall outside the canvas clip are not
 * drawn. Subclasses still supply layout.
 */
package com.welnetra.ui.flux.util.compat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welnetra.ui.flux.animation.ViewTransformHelper;

public abstract class ViewGroupCompat extends ViewGroup {

    /**
     * Static buffer that LinearLayoutCompat's drawChild uses as well; it holds one child's bounds
     * at a time.
     */
    static final RectF scratchRect = new RectF();

    private boolean dispatching = false;

    public ViewGroupCompat(Context context) {
        super(context);
    }

    public ViewGroupCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewGroupCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called by the framework, wherein we check for a transform; if present, we adjust the motion
     * event and pass it into handleTouch.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        if (dispatching) {
            return super.dispatchTouchEvent(ev);
        }
        if (!ViewCompat.shouldDispatch(this, ev)) {
            return false;
        }
        dispatching = true;
        boolean handled = handleTouch(ev);
        dispatching = false;
        // A true result from handleTouch skips ViewGroup's dispatch, so children receive nothing
        // for that event.
        return handled || super.dispatchTouchEvent(ev);
    }

    protected boolean handleTouch(MotionEvent ev) {
        return false;
    }

    @Override
    public void getHitRect(Rect outRect) {
        if (!ViewCompat.computeHitRect(this, outRect)) {
            super.getHitRect(outRect);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the emulated-transform case turns on the helper's hardware layer after a resize.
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
            ViewCompat.markInvalidated(this);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (!ViewTransformHelper.nativeTransformSupported && ViewTransformHelper.hasTransformAnimation(this)) {
            // If the child's bounds lie outside the clip, skip it.
            ViewTransformHelper.getBoundingRect(child, scratchRect);
            // EdgeType.BW rounds the bounds to the nearest pixel rather than outward, and a
            // rejected child returns false without being drawn.
            if (canvas.quickReject(scratchRect, Canvas.EdgeType.BW)) {
                return false;
            }
        }
        return super.drawChild(canvas, child, drawingTime);
    }

}
