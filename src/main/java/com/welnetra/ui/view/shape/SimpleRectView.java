/*
 * View that fills its whole area with one solid colour, which setColor changes and then redraws.
 */
package com.welnetra.ui.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.welnetra.ui.flux.util.compat.ViewCompat;

public class SimpleRectView extends ViewCompat {

    /**
     * Stays 0, which is fully transparent in ARGB, until setColor is called.
     */
    private int color;
    /**
     * A single static Paint is shared by all instances; each onDraw sets its own colour before
     * drawing, so one view's colour does not carry over to another.
     */
    private final static Paint paint = new Paint();

    public SimpleRectView(Context context) {
        super(context);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(this.color);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
