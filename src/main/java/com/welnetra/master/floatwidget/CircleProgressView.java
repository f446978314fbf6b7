/*
 * Ring gauge used inside FloatWidgetCircle: a translucent dark disc, plus a stroked arc sized by
 * progress in percent while showProgress is on. Both setters redraw only when the value changes.
 */
package com.welnetra.master.floatwidget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.welnetra.ui.units.Dimens;

import mobi.dlclean.boost.R;

class CircleProgressView extends View {
    final FloatWidgetCircle owner;
    private Paint paint = new Paint();
    private RectF bounds;
    private boolean showProgress;
    private int progress;

    public CircleProgressView(FloatWidgetCircle owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public void onDraw(Canvas canvas) {
        final int w = getWidth();
        final int h = getHeight();

        int cx = w/2;
        int cy = h/2;
        int r = cx>cy ? cy : cx;

        final int strokeWidth = Dimens.scaleRounded(getWidth(), 0.055F);

        // The arc bounds are built once, on the first draw, as a width-sized square inset by 9% of
        // the width on every side, and are reused afterwards.
        if (bounds==null) {
            final int circleWidth = getWidth();
            final float offset = Dimens.multiply(circleWidth, 0.09F);
            bounds = new RectF(0, 0, circleWidth, circleWidth);
            bounds.inset(offset, offset);
        }

        paint.setAntiAlias(true);
        final Resources res = getResources();

        paint.setColor(0x6f000000);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, r, paint);

        if (showProgress) {
            // At 85 percent or more, the arc switches to the urgent color.
            final int color = res.getColor(progress >= 85 ? R.color.float_widget_circle_urgent : R.color.white);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(color);
            // The arc starts at 270 degrees (the top) and sweeps clockwise; progress 50 sweeps 180
            // degrees.
            canvas.drawArc(bounds, 270.0F, 360.0F*progress/100.0F, false, paint);
        }
    }

    public void setShowProgress(boolean b) {
        if (showProgress != b) {
            showProgress = b;
            invalidate();
        }
    }

    public void setProgress(int p) {
        if (progress != p) {
            // Values of 100 or more are held at 99, so the arc never closes into a full ring: 120
            // stores 99 and sweeps 356.4 degrees.
            progress = p >= 100 ? 99 : p;
            invalidate();
        }
    }
}
