/*
 * Shape view whose background drawable is a new CircleShape, reachable through model.
 */
package com.welnetra.ui.view.shape;

import android.content.Context;

import com.welnetra.ui.drawable.shape.CircleShape;

public class CircleView extends ShapeViewBase<CircleShape> {
    public CircleView(final Context context) {
        super(context, new CircleShape());
    }
}
