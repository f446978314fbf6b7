/*
 * An ImageView with the same hooks as FrameLayoutCompat: subclasses see touch events through
 * handleTouch before ImageView's own dispatch, and ViewCompat gets first chance at the hit
 * rectangle. When ViewTransformHelper reports no native transform support and this view has a
 * transform animation, a size change enables the helper's hardware layer and invalidation clears
 * that layer instead of invalidating normally.
 */
package com.welnetra.ui.flux.util.compat;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.welnetra.ui.flux.animation.ViewTransformHelper;

public class ImageViewCompat extends ImageView {

    // guards against re-entering handleTouch while the event is dispatched
    private boolean handlingTouch = false;

    public ImageViewCompat(Context context) {
        super(context);
    }

    public ImageViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * handleTouch sees each event first, with the guard set. A true result means ImageView's own
     * dispatch never runs, and re-entrant calls go straight to it.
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
        // When ViewCompat returns true it has already filled outRect; otherwise ImageView's
        // rectangle is used.
        if (!ViewCompat.computeHitRect(this, outRect)) {
            super.getHitRect(outRect);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With emulated transforms and an attached animation, a size change turns on the helper's
        // hardware layer.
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
        // Returning early skips both super.invalidate and markInvalidated.
        if (!ViewTransformHelper.nativeTransformSupported) {
            if (ViewTransformHelper.hasTransformAnimation(this)) {
                ViewTransformHelper.getOrCreate(this).clearHardwareLayer();
                return;
            }
        }

        super.invalidate();
        ViewCompat.markInvalidated(this);
    }
}
