/*
 * Gives a LinearLayout the same transform-aware behaviour as the other compat views. Touch events
 * pass through ViewCompat.shouldDispatch, which maps them into the view's untransformed space
 * before handleTouch and normal dispatch, and hit rects come from ViewCompat.computeHitRect. When
 * ViewTransformHelper reports no native transform support and this layout has a transform
 * animation, resizing, invalidation and child drawing go through the helper instead of the plain
 * framework path.
 */
package com.welnetra.ui.flux.util.compat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.welnetra.ui.flux.animation.ViewTransformHelper;

/**
 * A LinearLayout that supports touch events and hit rects for transformed
 * (translated/scaled/rotated) views.
 */
public class LinearLayoutCompat extends LinearLayout {

    /**
     * Set only while handleTouch runs, so a touch dispatched back into this view from inside
     * handleTouch goes straight to LinearLayout without being mapped a second time.
     */
    private boolean dispatching = false;

    public LinearLayoutCompat(Context context) {
        super(context);
    }

    public LinearLayoutCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutCompat(Context context, AttributeSet attrs, int defStyle) {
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
        // A true result from handleTouch short-circuits the ||, so LinearLayout's own dispatch,
        // including delivery to children, is skipped for that event.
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

        if (!ViewTransformHelper.nativeTransformSupported && ViewTransformHelper.hasTransformAnimation(this)) {
            ViewTransformHelper.getOrCreate(this).setHardwareLayer(true);
        }
    }

    @Override
    public void invalidate() {
        // While a transform is emulated, a redraw request only clears the helper's hardware layer;
        // otherwise the normal invalidate is followed by ViewCompat.markInvalidated.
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
            ViewTransformHelper.getBoundingRect(child, ViewGroupCompat.scratchRect);
            // The child's transformed bounds go into the static rectangle shared with
            // ViewGroupCompat, which holds one child's bounds at a time; a rejected child returns
            // false without being drawn.
            if (canvas.quickReject(ViewGroupCompat.scratchRect, Canvas.EdgeType.BW)) {
                return false;
            }
        }
        return super.drawChild(canvas, child, drawingTime);
    }
}
