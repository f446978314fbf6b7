/*
 * Draws a filled, anti-aliased circle in a fixed blue, centred in the view and as large as the
 * shorter side allows.
 */
package com.welnetra.master.floatwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

class CircleBackgroundView extends View {
    final FloatWidgetPanel panel;
    private Paint paint = new Paint();

    CircleBackgroundView(FloatWidgetPanel panel, Context context) {
        super(context);
        this.panel = panel;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int w = getWidth();
        final int h = getHeight();
        final int maxR = w/2;
        final int maxRadius = h/2;

        // The radius is the smaller half-side: a 100x60 view gets a circle of radius 30 centred at
        // (50, 30).
        final int r = maxR > maxRadius ? maxRadius : maxR;

        paint.setAntiAlias(true);
        paint.setColor(0xff07b1e5);
        canvas.drawCircle(maxR, maxRadius, r, paint);
    }
}
