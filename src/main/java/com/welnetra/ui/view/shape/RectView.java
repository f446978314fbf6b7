/*
 * Shape view backed by a RoundRectShape2: a new one by default, or one passed in, which the view
 * then exposes as model.
 */
package com.welnetra.ui.view.shape;

import android.content.Context;

import com.welnetra.ui.drawable.shape.RoundRectShape2;

public class RectView extends ShapeViewBase<RoundRectShape2> {
    public RectView(final Context context) {
        this(context, new RoundRectShape2());
    }

    public RectView(final Context context, final RoundRectShape2 shape) {
        super(context, shape);
    }
}
