package com.welnetra.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.welnetra.ui.flux.util.compat.ImageViewCompat;

/**
 * An image view of the toolkit: shows one drawable, vector or not, scaled to fit inside its
 * padding.
 */
public class ProImageView extends ImageViewCompat {

    public ProImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public ProImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Shows the drawable; null shows nothing.
     */
    public void setImage(Drawable drawable) {
        setImageDrawable(drawable);
    }

    /**
     * The same as setImage.
     */
    public void setIcon(Drawable drawable) {
        setImage(drawable);
    }

    /**
     * The same as setImage.
     */
    public void setDrawable(Drawable drawable) {
        setImage(drawable);
    }

    /**
     * The same as setImage.
     */
    public void setVectorDrawable(Drawable drawable) {
        setImage(drawable);
    }

    /**
     * Keeps the image the given number of pixels inside every edge.
     */
    public void setImageInset(float inset) {
        int px = Math.round(inset);
        setPadding(px, px, px, px);
    }
}
