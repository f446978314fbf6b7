/*
 * Base view that shows its shape model as its background drawable. The model is final, so
 * animations change the shape's properties rather than replace it.
 */
package com.welnetra.ui.view.shape;

import android.content.Context;

import com.welnetra.ui.drawable.shape.BaseShape;
import com.welnetra.ui.flux.util.compat.ViewCompat;

public class ShapeViewBase<T extends BaseShape<T>> extends ViewCompat {
    public final T model;

    public ShapeViewBase(Context context, T model) {
        super(context);
        this.model = model;
        setBackgroundDrawable(model);
    }
}
