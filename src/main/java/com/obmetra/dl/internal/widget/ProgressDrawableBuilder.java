/*
 * Fluent builder that stores a color array and passes it to a new ProgressDrawable on build;
 * withColors must be given at least four colors first, or the constructor fails.
 */
package com.obmetra.dl.internal.widget;

import android.graphics.drawable.Drawable;

public final class ProgressDrawableBuilder {

    private int[] colors;

    public final Drawable build() {
        return new ProgressDrawable(colors);
    }

    public final ProgressDrawableBuilder withColors(int[] values) {
        colors = values;
        return this;
    }
}
