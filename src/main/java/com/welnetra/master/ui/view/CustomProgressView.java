/*
 * Draws a percentage ring: a full background circle and a progress arc from the top. The arc
 * either jumps to its target angle or is animated by a SineProgressAnimation built from this view.
 * While that animation is attached, onDraw reads the arc angle and the displayed number from it,
 * and otherwise from the stored fields. On every frame it also writes the number into an optional
 * linked text view.
 */
package com.welnetra.master.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

public class CustomProgressView extends View {


    private Paint bgPaint;
    private Paint progressPaint;
    private TextView percentView;
    private SineProgressAnimation animation;
    int progressValue;

    float targetAngle = 90;

    private int strokeInset = 0;
    int numberProgress = 0;
    float animProgress = 0;
    boolean animating = false;

    public CustomProgressView(Context context) {
        super(context);
        initPaints();
    }

    public CustomProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CustomProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    @SuppressLint({
            "InlinedApi", "NewApi"
    })
    private void initPaints() {
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setColor(Color.LTGRAY);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.WHITE);
    }

    public void setBgStrokeWidth(int width) {
        bgPaint.setStrokeWidth(width);
    }

    public void setPrecentStrokeWidth(int width) {
        progressPaint.setStrokeWidth(width);
        // Integer half of the stroke width keeps the stroke inside the view; a width of 9 gives an
        // inset of 4.
        strokeInset = width / 2;
    }

    public void setProgress(int progress, boolean smooth) {
        progressValue = progress;
        // Values below 3 are raised to 3, so the target angle and the animation duration are never
        // zero.
        if (progressValue < 3) {
            progressValue = 3;
        }
        // Integer arithmetic: 50 gives 180 degrees, 33 gives 118, and the minimum 3 gives 10.
        targetAngle = progressValue * 360 / 100;

        if (smooth) {
            int duration = computeDuration(progressValue);
            animation = new SineProgressAnimation(this, this, 0, targetAngle, duration);
            animation.reset();
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            super.startAnimation(animation);
            animation.setAnimationListener(new ProgressAnimationListener(this, this));
        } else {
            invalidate();
        }
    }

    public void setProgress(int progress) {
        setProgress(progress, true);
    }

    public void setPercentView(TextView view) {
        percentView = view;
    }

    public int computeDuration(int progress) {
        // 45 ms per percent, capped at 1800 ms from 40 upward; 20 gives 900 ms and 50 gives 1800.
        int duration = progress * 45;
        return duration <= 1800 ? duration : 1800;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        // Circle radius and arc bounds come from the height alone, so the ring fills a square of
        // that side at the top-left of a wider view.
        int radius = getHeight() / 2;
        canvas.drawCircle(radius, radius, radius - strokeInset, bgPaint);

        RectF bound = new RectF();
        bound.set(strokeInset, strokeInset, radius * 2 - strokeInset, radius * 2 - strokeInset);
        canvas.drawArc(bound, -90, getAnimProgress(), false, progressPaint);
        canvas.restore();

        if (percentView != null) {
            percentView.setText(getNumberProgress() + "");
        }

    }

    private float getAnimProgress() {
        return (getAnimation() != null) ? animation.getCurrentValue() : animProgress;
    }

    private int getNumberProgress() {
        return (getAnimation() != null) ? animation.getOffset() : numberProgress;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The running animation is cancelled only when the animating flag is set.
        if (animating) {
            animation.cancel();
        }
    }

}
