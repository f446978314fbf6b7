/*
 * Shape view whose model is an ArcShape, animated by SectorPresenter; the default constructor
 * creates a new arc.
 */
package com.welnetra.ui.view.shape;

import android.content.Context;

import com.welnetra.ui.drawable.shape.ArcShape;

public class SectorView extends ShapeViewBase<ArcShape> {
    public SectorView(Context context) {
        this(context, new ArcShape());
    }

    public SectorView(final Context context, final ArcShape shape) {
        super(context, shape);
    }
}
