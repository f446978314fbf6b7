/*
 * Arc or wedge drawn into the rect prepared by BaseShape. Canvas.drawArc takes the angles in
 * degrees, with 0 at three o'clock and positive sweeps running clockwise. Each setter invalidates
 * only when the value changes and returns this, so calls can be chained.
 */
package com.welnetra.ui.drawable.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class ArcShape extends BaseShape<ArcShape> {

    private float startAngle;
    private float sweepAngle;
    /**
     * When true, which is the default, the arc is closed through the oval's centre to form a
     * wedge. When false, only the arc is drawn, and a fill closes it along the chord.
     */
    private boolean useCenter = true;

    public ArcShape setStartAngle(float startAngle) {
        if (this.startAngle != startAngle) {
            this.startAngle = startAngle;
            invalidateSelf();
        }
        return this;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public ArcShape setSweepAngle(float sweepAngle) {
        if (this.sweepAngle != sweepAngle) {
            this.sweepAngle = sweepAngle;
            invalidateSelf();
        }
        return this;
    }

    public float getSweepAngle() {
        return sweepAngle;
    }

    public ArcShape setUseCenter(boolean useCenter) {
        if (this.useCenter != useCenter) {
            this.useCenter = useCenter;
            invalidateSelf();
        }
        return this;
    }

    @Override
    protected void drawShape(Canvas canvas, RectF r, Paint paint) {
        canvas.drawArc(r, startAngle, sweepAngle, useCenter, paint);
    }
}
