/*
 * A FrameLayout that lets subclasses claim touch events through handleTouch before normal
 * dispatch, and that defers hit-rect computation to ViewCompat. When ViewTransformHelper reports
 * no native transform support and this view has a transform animation, invalidation goes to the
 * helper's hardware layer. In that same case, children whose bounding rectangle lies outside the
 * canvas clip are not drawn.
 */
package com.welnetra.ui.flux.util.compat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.welnetra.ui.flux.animation.ViewTransformHelper;

public class FrameLayoutCompat extends FrameLayout {

    // guards against re-entering handleTouch while the event is dispatched
    private boolean handlingTouch = false;

    public FrameLayoutCompat(Context context) {
        super(context);
    }

    public FrameLayoutCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayoutCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A true result from handleTouch skips the superclass dispatch entirely. The superclass
     * dispatch runs directly only when handleTouch re-enters this method. A view rejected by
     * shouldDispatch reaches neither.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (handlingTouch) {
            return super.dispatchTouchEvent(event);
        }

        if (!ViewCompat.shouldDispatch(this, event)) {
            return false;
        }

        handlingTouch = true;
        boolean handled = handleTouch(event);
        handlingTouch = false;

        if (handled || super.dispatchTouchEvent(event)) {
            return true;
        }

        return false;
    }

    protected boolean handleTouch(MotionEvent event) {
        return false;
    }

    @Override
    public void getHitRect(Rect outRect) {
        // When ViewCompat returns true it has already filled outRect; otherwise the framework
        // rectangle is used.
        if (!ViewCompat.computeHitRect(this, outRect)) {
            super.getHitRect(outRect);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!ViewTransformHelper.nativeTransformSupported) {
            if (ViewTransformHelper.hasTransformAnimation(this)) {
                ViewTransformHelper.getOrCreate(this).setHardwareLayer(true);
            }
        }
    }

    /**
     * Compatible invalidate() method
     */
    @Override
    public void invalidate() {
        // With emulated transforms, the helper's layer is cleared in place of a normal invalidate,
        // and markInvalidated is not called.
        if (!ViewTransformHelper.nativeTransformSupported) {
            if (ViewTransformHelper.hasTransformAnimation(this)) {
                ViewTransformHelper.getOrCreate(this).clearHardwareLayer();
                return;
            }
        }

        super.invalidate();
        ViewCompat.markInvalidated(this);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (!ViewTransformHelper.nativeTransformSupported) {
            if (ViewTransformHelper.hasTransformAnimation(this)) {
                // scratchRect is a shared static buffer, so it holds this child's bounds only
                // until the next call. A true quickReject means the rectangle lies wholly outside
                // the clip, so the child is skipped.
                ViewTransformHelper.getBoundingRect(child, ViewGroupCompat.scratchRect);
                if (canvas.quickReject(ViewGroupCompat.scratchRect, Canvas.EdgeType.BW)) {
                    return false;
                }
            }
        }
        return super.drawChild(canvas, child, drawingTime);
    }
}
