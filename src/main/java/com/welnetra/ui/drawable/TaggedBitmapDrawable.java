/*
 * Bitmap drawable that draws nothing when its bitmap has been recycled. Instead it fails an
 * assertion labelled with the tag, because drawing a recycled bitmap throws. A null bitmap is
 * skipped without any report.
 */
package com.welnetra.ui.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.welnetra.base.Asserts;

public class TaggedBitmapDrawable extends BitmapDrawable {

    private String tag;

    public TaggedBitmapDrawable(Bitmap bitmap) {
        super((Resources) null, bitmap);
    }

    public TaggedBitmapDrawable setTag(String tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        final Bitmap bitmap = getBitmap();
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                super.draw(canvas);
            } else {
                Asserts.checkStateWithMessage(false, tag);
            }
        }
    }
}
