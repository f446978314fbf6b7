/*
 * Draws a circular progress ring: a filled disc and a track circle, then a round-capped arc whose
 * sweep follows a progress value on a 0 to 10000 scale. setProgress converts the value to a
 * whole-degree sweep and redraws. onDraw sizes both circles from the view width and insets the arc
 * by half the progress stroke so the stroke stays inside the view. The arc can grow clockwise from
 * the top, or be mirrored so that it ends at the top.
 */
package com.welnetra.master.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.welnetra.ui.units.Dimens;

public class CircleProgressView extends View {

    private Paint groundingPaint;
    private Paint backgroundPaint;
    private Paint progressPaint;

    private float progressRadius;
    private int progress;
    private int sweepAngle;

    public CircleProgressView(Context context) {
        super(context);
        initPaints();
    }

    public void setGroundingColor(int color) {
        groundingPaint.setColor(color);
    }

    private void initPaints() {
        groundingPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        groundingPaint.setStyle(Paint.Style.FILL);
        groundingPaint.setColor(Color.TRANSPARENT);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(Color.LTGRAY);

        // progress
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.LTGRAY);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setAntiAlias(true);

        backgroundPaint.setStrokeWidth(Dimens.dpToPx(10f));
        int progressWidth = Dimens.dpToPx(20f);
        // Half the stroke width; onDraw uses it to pull the track radius and the arc bounds
        // inward.
        progressRadius = progressWidth / 2.0f;
        progressPaint.setStrokeWidth(progressWidth);
    }

    public void setBackgroundRadiusWidth(int width) {
        if (width > 0) {
            backgroundPaint.setStrokeWidth(width);
        }
    }

    public void setBackgroundRadiusColor(int color) {
        backgroundPaint.setColor(color);
    }

    public void setProgressRadiusWidth(float width) {
        if (width > 0) {
            progressPaint.setStrokeWidth(width);
            progressRadius = width / 2.0f;
        }
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
    }

    public void setProgress(int progress) {
        // Values outside 0..10000 and repeats of the current value are ignored, so no redraw
        // happens for them.
        if (progress >= 0 && progress <= 10000 && progress != this.progress) {
            this.progress = progress;
            updateSweep();
            invalidate();
        }
    }

    private void updateSweep() {
        // Truncates to whole degrees: 2500 gives 90, while 1 gives 0.036 and so draws nothing.
        sweepAngle = (int) (this.progress * 360f / 10000);
    }
    
    private boolean clockwise = true;

    RectF arcBounds = new RectF();

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        float radius = getWidth() / 2f;
        float padding = radius - progressRadius;

        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        canvas.drawCircle(centerX, centerY, padding, groundingPaint);
        canvas.drawCircle(centerX, centerY, padding, backgroundPaint);

        arcBounds.set(0, 0, getWidth(), getHeight());
        arcBounds.inset(progressRadius + 1, progressRadius + 1);

        // Counter-clockwise mode shifts the start so the arc ends at the top: a sweep of 90 starts
        // at 180 and ends at 270, the 12 o'clock position.
        int startAngle = clockwise ? -90 : -90 + (360 - sweepAngle);
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, progressPaint);

        canvas.restore();
    }

    public void setClockwise(boolean clockwise) {
        if (this.clockwise != clockwise) {
            this.clockwise = clockwise;
            invalidate();
        }
    }
}
