/*
 * Draws a nine-patch bitmap at one uniform scale factor. Bounds are divided by the factor before
 * they reach the nine-patch, so it lays out in unscaled space, and the canvas is scaled by the
 * same factor while drawing, so the result fills the requested bounds. Intrinsic and minimum sizes
 * are multiplied by the factor, so callers see scaled sizes. Exceptions thrown while drawing are
 * caught and reported through an assertion that carries the tag.
 */
package com.welnetra.ui.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import com.welnetra.base.Asserts;

public class ScaledNinePatchDrawable extends NinePatchDrawable {

    private final float scale;
    private String tag;

    /**
     * No Resources are passed, so the base class applies no density scaling of its own, and scaleX
     * is used for both axes. Bitmap filtering is enabled only when scaling, to smooth the
     * resampled pixels.
     */
    public ScaledNinePatchDrawable(Bitmap bitmap, byte[] chunk, Rect padding, float scaleX) {
        super((Resources) null, bitmap, chunk, padding, null);

        scale = scaleX;
        if (scaleX != 1) {
            getPaint().setFilterBitmap(true);
        }
    }

    public ScaledNinePatchDrawable setTag(String tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        boolean failed = false;
        final float scale = this.scale;
        if (scale != 1) {
            // The save/restore pair keeps the scale from leaking into later drawing on the same
            // canvas. Because the exception is caught, restore still runs after a failure.
            canvas.save();
            canvas.scale(scale, scale);
            try {
                super.draw(canvas);
            } catch (Exception e) {
                failed = true;
            }
            canvas.restore();
        } else {
            try {
                super.draw(canvas);
            } catch (Exception e) {
                failed = true;
            }
        }

        // The failure is reported only after the canvas has been restored. The tag, which may be
        // null, labels the image in the message.
        Asserts.checkStateWithMessage(!failed, tag);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        final float scale = this.scale;
        if (scale != 1) {
            // Left and top round down and right and bottom round up, so the scaled-back area
            // covers the requested rect. With scale 2, bounds (1,1,5,5) become (0,0,3,3), which
            // draws over (0,0,6,6).
            left = (int) Math.floor(left / scale);
            top = (int) Math.floor(top / scale);
            right = (int) Math.ceil(right / scale);
            bottom = (int) Math.ceil(bottom / scale);
            super.setBounds(left, top, right, bottom);
        } else {
            super.setBounds(left, top, right, bottom);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // Rounds up, so an intrinsic width of 25 at scale 1.5 (37.5) reports 38.
        return (int) Math.ceil(super.getIntrinsicWidth() * scale);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) Math.ceil(super.getIntrinsicHeight() * scale);
    }

    @Override
    public int getMinimumHeight() {
        return (int) Math.ceil(super.getMinimumHeight() * scale);
    }

    @Override
    public int getMinimumWidth() {
        return (int) Math.ceil(super.getMinimumWidth() * scale);
    }
}
