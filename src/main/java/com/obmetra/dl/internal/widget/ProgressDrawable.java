/*
 * Four-dot spinner drawable whose animation is driven entirely by level changes. onBoundsChange
 * fits a square into the bounds and places a dot at each corner. onLevelChange maps the level to
 * an eased offset that slides each dot along a diagonal to the opposite corner and back. draw
 * paints the dots with one painted last, so it sits on top. DotState rotates which dot that is,
 * and the Callback methods forward any child's requests to this drawable's own callback.
 */
package com.obmetra.dl.internal.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class ProgressDrawable extends Drawable implements Drawable.Callback {

    private ColorFilter colorFilter;

    private int alpha = 0xff;

    /**
     * Distance in pixels each dot has moved from its corner along both axes, from 0 up to three
     * radii.
     */
    private int dotOffset;

    /**
     * 1250 squared, so p squared divided by it reaches 1 at the end of a 1250-level segment.
     */
    private double duration;

    private int offsetX;

    private int offsetY;

    private Paint dotPaint0;

    private Paint dotPaint1;

    private Paint dotPaint2;

    private Paint dotPaint3;

    private Point[] dots;

    private int size;

    private double radius;

    private double progress;

    /**
     * Twice the segment length, so the decelerating formula in onLevelChange rises from 1 to 2
     * over a segment.
     */
    private double maxRatio;

    private DotState state;

    /**
     * Divides every level boundary, so 2 shortens one full out-and-back cycle to 5000 levels.
     */
    private int speed = 2;

    /**
     * Bit set of the motion quarters seen in this cycle (1, 2, 4, 8); advanceState runs only at 3
     * or 15, so if level updates skip a whole quarter, the state does not advance on that pass.
     */
    private int phase;

    /**
     * colors needs at least four entries or this throws; index i colors dot i.
     */
    public ProgressDrawable(int[] colors) {
        state = DotState.FIRST;
        dotPaint0 = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint0.setColor(colors[0]);
        dotPaint0.setAntiAlias(true);
        dotPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint1.setColor(colors[1]);
        dotPaint1.setAntiAlias(true);
        dotPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint2.setColor(colors[2]);
        dotPaint2.setAntiAlias(true);
        dotPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint3.setColor(colors[3]);
        dotPaint3.setAntiAlias(true);
        setAlpha(alpha);
        // colorFilter is still null here, so this clears any filter on the four paints.
        setColorFilter(colorFilter);
        speed = 2;
        duration = 1250 * 1250;
        maxRatio = 5000 / 2.0d;
        progress = 0.0d;
        phase = 0x01;
    }

    private void advanceState() {
        switch (state) {
            case FIRST:
                state = DotState.SECOND;
                break;
            case SECOND:
                state = DotState.THIRD;
                break;
            case THIRD:
                state = DotState.FOURTH;
                break;
            case FOURTH:
                state = DotState.FIRST;
                break;
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        // Each state leaves out one dot in this pass and paints it in the switch below, on top:
        // FIRST puts dot 3 on top, SECOND dot 2, THIRD dot 0, FOURTH dot 1.
        if (state != DotState.THIRD) {
            canvas.drawCircle(dots[0].x, dots[0].y, (float) radius, dotPaint0);
        }
        if (state != DotState.FOURTH) {
            canvas.drawCircle(dots[1].x, dots[1].y, (float) radius, dotPaint1);
        }
        if (state != DotState.SECOND) {
            canvas.drawCircle(dots[2].x, dots[2].y, (float) radius, dotPaint2);
        }
        if (state != DotState.FIRST) {
            canvas.drawCircle(dots[3].x, dots[3].y, (float) radius, dotPaint3);
        }
        switch (state) {
            case FIRST:
                canvas.drawCircle(dots[3].x, dots[3].y, (float) radius, dotPaint3);
                break;
            case SECOND:
                canvas.drawCircle(dots[2].x, dots[2].y, (float) radius, dotPaint2);
                break;
            case THIRD:
                canvas.drawCircle(dots[0].x, dots[0].y, (float) radius, dotPaint0);
                break;
            case FOURTH:
                canvas.drawCircle(dots[1].x, dots[1].y, (float) radius, dotPaint1);
                break;
        }
    }

    @Override
    public final int getOpacity() {
        // Only the dots are painted, leaving the rest transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void invalidateDrawable(Drawable who) {
        Callback callback = getCallback();
        if (callback != null) {
            callback.invalidateDrawable(this);
        }
    }

    /**
     * Must run before draw or onLevelChange, which both read dots. For 100 by 60 bounds: size 59,
     * offsetX 21, offsetY 1, radius 11.8, giving dots (32,12), (68,48), (32,48) and (68,12).
     */
    @Override
    protected final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        int width = bounds.width();
        int height = bounds.height();
        if (width > height) {
            size = height - 1;
            offsetX = (width - height) / 2 + 1;
            offsetY = 1;
        } else {
            size = width - 1;
            offsetX = 1;
            offsetY = (height - width) / 2 + 1;
        }
        // Dots sit one radius in from the square's edge, so opposite centres are three radii apart
        // on each axis.
        radius = size / 5.0;
        dots = new Point[4];
        dots[0] = new Point((int) radius + offsetX, (int) radius + offsetY);
        dots[1] = new Point((int) (radius * 4) + offsetX, (int) (radius * 4) + offsetY);
        dots[2] = new Point((int) radius + offsetX, (int) (radius * 4) + offsetY);
        dots[3] = new Point((int) (radius * 4) + offsetX, (int) radius + offsetY);
    }

    /**
     * With speed 2 a cycle spans 5000 levels in four 1250-level quarters: accelerating out,
     * decelerating out, accelerating back, decelerating back. Drawable levels run 0 to 10000, so
     * one full sweep holds two cycles.
     */
    @Override
    protected final boolean onLevelChange(int level) {
        int newLevel = level % (10000 / speed);
        int oldPartial = newLevel % (2500 / speed);
        // Full travel per axis; with radius 11.8 this is (int) 35.4 = 35.
        int diff = (int) (radius * 3);
        if (newLevel < (5000 / speed)) {
            if (newLevel < (2500 / speed)) {
                // Back at the corners after quarters 1 to 4 have all run, so the top dot rotates
                // and the bits restart.
                if (phase == 15) {
                    advanceState();
                    phase = 1;
                }
                // Accelerating quarter: at level 625, progress = 625²/1562500 = 0.25 and dotOffset
                // = (int) (0.25 × 35 / 2) = 4.
                progress = 0.5d * speed * oldPartial * oldPartial / duration;
                dotOffset = (int) (progress * diff / 2);
            } else {
                phase = phase | 2;
                // Decelerating quarter: at level 1875, partial 625 gives (2500 × 625 −
                // 625²)/1562500 + 1 = 1.75, so dotOffset = (int) 30.625 = 30.
                progress = (maxRatio * oldPartial - 0.5d * speed * oldPartial * oldPartial) / duration + 1;
                dotOffset = (int) (progress * diff / 2);
            }
        } else {
            if (newLevel < (7500 / speed)) {
                // Reached the far corners after quarters 1 and 2, so the top dot rotates once on
                // the way out as well.
                if (phase == 3) {
                    advanceState();
                    phase = phase | 4;
                }
                progress = 0.5d * speed * oldPartial * oldPartial / duration;
            } else {
                phase = phase | 8;
                progress = (maxRatio * oldPartial - 0.5d * speed * oldPartial * oldPartial) / duration + 1;
            }
            // Mirrors the outward path: progress 0 to 2 takes the offset from diff back down to 0.
            dotOffset = (int) (diff - diff * progress / 2);
        }
        // Dots 0 and 1 move along one diagonal and dots 2 and 3 along the other, each pair
        // crossing at the centre.
        dots[0].set((int) radius + offsetX + dotOffset,
                (int) radius + offsetY + dotOffset);
        dots[1].set((int) (radius * 4) + offsetX - dotOffset,
                (int) (radius * 4) + offsetY - dotOffset);
        dots[2].set((int) radius + offsetX + dotOffset,
                (int) (radius * 4) - dotOffset + offsetY);
        dots[3].set((int) (radius * 4) + offsetX - dotOffset,
                (int) radius + dotOffset + offsetY);
        // Returning true tells the framework the drawable changed, so it is redrawn.
        return true;
    }

    @Override
    public final void scheduleDrawable(Drawable who, Runnable what, long when) {
        Callback callback = getCallback();
        if (callback != null) {
            callback.scheduleDrawable(this, what, when);
        }
    }

    @Override
    public final void setAlpha(int alpha) {
        // The alpha field is not updated here; only the paints change.
        dotPaint0.setAlpha(alpha);
        dotPaint1.setAlpha(alpha);
        dotPaint2.setAlpha(alpha);
        dotPaint3.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        colorFilter = cf;
        dotPaint0.setColorFilter(cf);
        dotPaint1.setColorFilter(cf);
        dotPaint2.setColorFilter(cf);
        dotPaint3.setColorFilter(cf);
    }

    @Override
    public final void unscheduleDrawable(Drawable who, Runnable what) {
        Callback callback = getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(this, what);
        }
    }

    /**
     * Which dot draw paints last.
     */
    enum DotState {
        FIRST, SECOND, THIRD, FOURTH
    }
}
