/*
 * Gesture listener that darkens an ImageView's current drawable when a touch goes down. It removes
 * that tint on a single tap up or a long press. onDown and onSingleTapUp return false, so the
 * caller does not count those events as handled.
 */
package com.welnetra.master.ui.view;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.welnetra.base.Asserts;

public class PressHighlightListener extends GestureDetector.SimpleOnGestureListener {
    private ImageView icon;

    public PressHighlightListener(ImageView icon) {
        Asserts.checkState(icon != null);
        this.icon = icon;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        clearPressHighlight();
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        applyPressHighlight();
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        clearPressHighlight();
    }

    /**
     * MULTIPLY with Color.GRAY (0xFF888888) scales each channel to about 53%, so white becomes mid
     * gray; a view with no drawable is left alone.
     */
    private void applyPressHighlight() {
        Drawable drawable = icon.getDrawable();
        if (drawable != null) {
            drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        }
    }

    private void clearPressHighlight() {
        Drawable drawable = icon.getDrawable();
        if (drawable != null) {
            drawable.clearColorFilter();
        }
    }
}
