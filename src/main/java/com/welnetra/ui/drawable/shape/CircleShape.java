/*
 * Draws the largest circle centred in the rect, with a radius of half the shorter side. A 100x60
 * rect gives radius 30 at (50,30).
 */
package com.welnetra.ui.drawable.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class CircleShape extends BaseShape<CircleShape> {

    @Override
    protected void drawShape(Canvas canvas, RectF r, Paint paint) {
        canvas.drawCircle((r.left + r.right) / 2f, (r.top + r.bottom) / 2f, Math.min(r.width(), r.height()) / 2f, paint);
    }

}
