/*
 * Rectangle with rounded corners. Two radii, shared by all corners, are drawn with drawRoundRect.
 * Eight per-corner radii are drawn through a Path that is rebuilt in updatePath on every draw. The
 * default draws a plain rectangle.
 */
package com.welnetra.ui.drawable.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class RoundRectShape2 extends BaseShape<RoundRectShape2> {

    /**
     * This array is compared by identity to mean that no radii were set. A caller who passes {0,
     * 0} gets drawRoundRect instead of drawRect.
     */
    private static final float[] defaultRadii = {0, 0};

    private float[] radii = defaultRadii;

    private Path path;

    /**
     * Arrays of any other length are ignored. The array is stored without a copy, so later writes
     * to it change the drawing.
     */
    public RoundRectShape2 setCornerRadii(float ... radii) {
        switch (radii.length) {
            case 2: // x, y radius shared by all corners
            case 8: // x, y for each corner
                this.radii = radii;
                invalidateSelf();
                break;
        }
        return this;
    }

    @Override
    protected void updatePath(RectF bounds) {
        if (radii.length == 8) {
            if (path == null) {
                path = new Path();
            }
            path.reset();
            // drawShape with eight radii depends on this path, which BaseShape.draw builds before
            // drawing. The Path is reused between draws.
            path.addRoundRect(bounds, radii, Path.Direction.CW);
        }
    }

    @Override
    protected void drawShape(Canvas canvas, RectF r, Paint paint) {
        switch (radii.length) {
            case 2:
                if (radii == defaultRadii) {
                    canvas.drawRect(r, paint);
                } else {
                    canvas.drawRoundRect(r, radii[0], radii[1], paint);
                }
                break;
            case 8:
                canvas.drawPath(path, paint);
                break;
        }
    }
}
