/*
 * Gives a TextView the shared transform-aware touch mapping, hit rect and invalidation through
 * ViewCompat and ViewTransformHelper, the same way the other compat views do, and leaves
 * handleTouch as the hook where subclasses consume touches.
 */
package com.welnetra.ui.flux.util.compat;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.welnetra.ui.flux.animation.ViewTransformHelper;

public class TextViewCompat extends TextView {

    /**
     * Guards against a touch dispatched back into this view during handleTouch being mapped again,
     * since the mapping has already moved the event in place.
     */
    private boolean dispatching = false;

    public TextViewCompat(Context context) {
        super(context);
    }

    public TextViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewCompat(Context context, AttributeSet attrs, int defStyle) {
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
        // When handleTouch returns true, the || short-circuits and TextView's own touch handling
        // never sees the event, so subclasses that consume touches must trigger clicks themselves.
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
        // Only emulated transforms take this branch; every other case invalidates normally and
        // then calls ViewCompat.markInvalidated.
        if (!ViewTransformHelper.nativeTransformSupported && ViewTransformHelper.hasTransformAnimation(this)) {
            ViewTransformHelper.getOrCreate(this).clearHardwareLayer();
        } else {
            super.invalidate();
            ViewCompat.markInvalidated(this);
        }
    }

    @Override
    public String toString() {
        // Returns the displayed text instead of the default identity string, so logs show the
        // label.
        return getText().toString();
    }
}
