/*
 * Abstract drawable for simple shapes with an optional fill and an optional stroke. draw prepares
 * the rect, gives the subclass a chance to rebuild its geometry, then calls drawShape once for the
 * fill and then once for the stroke on top. Colors are either fixed values or come from
 * ColorStateLists, which are resolved in onStateChange. The Paint and RectF are static and shared
 * by every instance, so draws must not overlap across threads, and subclasses must not keep the
 * rect after drawShape returns. Setters return T so calls can be chained.
 */
package com.welnetra.ui.drawable.shape;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.welnetra.base.Asserts;

public abstract class BaseShape<T extends BaseShape<T>> extends Drawable {

    /**
     * Shared by all shapes. Each pass sets the style, color and filter it needs before drawing.
     */
    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final RectF bounds = new RectF();

    protected int fillColor;
    private ColorStateList fillColorStates;

    protected int strokeColor;
    protected float strokeWidth;
    private ColorStateList strokeColorStates;

    protected Paint.Cap strokeCap = Paint.Cap.BUTT;

    protected Paint.Join strokeJoin = Paint.Join.MITER;

    protected ColorFilter colorFilter;

    @Override
    public final void draw(Canvas canvas) {
        // A color of 0 (fully transparent) turns that pass off. The stroke also needs a positive
        // width.
        final boolean fillEnabled = fillColor != 0;
        final boolean strokeEnabled = strokeColor != 0 && strokeWidth > 0;

        final RectF r = bounds;
        r.set(getBounds());
        if (strokeEnabled) {
            // A stroke is centred on the outline, so the rect is inset by half its width. With
            // bounds 0..100 and width 10 the rect is 5..95, and the stroke covers 0..100. The fill
            // uses the same inset rect.
            final float inset = strokeWidth / 2f;
            r.inset(inset, inset);
        }

        updatePath(r);

        Paint paint = BaseShape.paint;
        paint.setColorFilter(colorFilter);
        
        if (fillEnabled) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            drawShape(canvas, r, paint);
        }
        if (strokeEnabled) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeCap(strokeCap);
            paint.setStrokeJoin(strokeJoin);
            drawShape(canvas, r, paint);
        }
    }

    /**
     * Called once per draw with the final rect, before any drawShape call.
     */
    protected void updatePath(RectF r) {
    }
    
    protected abstract void drawShape(Canvas canvas, RectF r, Paint paint);

    @SuppressWarnings("unchecked")
    public T setFillColor(int color) {
        // A fixed color always drops the state list, even when the color is unchanged.
        fillColorStates = null;
        if (fillColor != color) {
            fillColor = color;
            invalidateSelf();
        }
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setFillColorStateList(ColorStateList colors) {
        if (fillColorStates != colors) {
            fillColorStates = colors;
            // Clearing the list sets the fill to 0, which turns fill off.
            if (colors == null) {
                fillColor = 0;
                invalidateSelf();
            } else {
                // A new list is resolved at once against the current state. onStateChange
                // invalidates only if the color changes.
                onStateChange(getState());
            }
        }
        return (T) this;
    }

    public int getFillColor() {
        return fillColor;
    }

    @SuppressWarnings("unchecked")
    public T setStrokeColor(int color) {
        // Also invalidates when only the state list is being dropped.
        if (strokeColorStates !=  null || strokeColor != color) {
            strokeColorStates = null;
            strokeColor = color;
            invalidateSelf();
        }
        return (T) this;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    @SuppressWarnings("unchecked")
    public T setStrokeWidth(float width) {
        if (strokeWidth != width) {
            // Negative widths fail the assertion. The check runs only when the width changes.
            Asserts.checkState(width >= 0);
            strokeWidth = width;
            invalidateSelf();
        }
        return (T) this;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @SuppressWarnings("unchecked")
    public T setStrokeCap(Paint.Cap value) {
        strokeCap = value;
        invalidateSelf();
        return (T) this;
    }

    /**
     * Has no effect, so transparency comes only from the colors' alpha bytes.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (colorFilter != cf) {
            colorFilter = cf;
            invalidateSelf();
        }
    }

    @Override
    public int getOpacity() {
        // Adds the two alpha bytes. The sum is 510 only when both colors are fully opaque, and 0
        // when both are fully transparent. A fill of 0xFF000000 with a stroke of 0 gives 255,
        // which is translucent. Stroke width is not considered.
        switch ((fillColor >>> 24) + (strokeColor >>> 24)) {
            case 255 * 2:
                return PixelFormat.OPAQUE;
            case 0:
                return PixelFormat.TRANSPARENT;
            default:
                return PixelFormat.TRANSLUCENT;
        }
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean changed = false;
        if (fillColorStates != null) {
            // States the list does not match resolve to 0, which turns that pass off.
            int newColor = fillColorStates.getColorForState(state, 0);
            if (fillColor != newColor) {
                fillColor = newColor;
                changed = true;
            }
        }

        if (strokeColorStates != null) {
            int newColor = strokeColorStates.getColorForState(state, 0);
            if (strokeColor != newColor) {
                strokeColor = newColor;
                changed = true;
            }
        }

        if (changed) {
            invalidateSelf();
        }
        // Tells the framework whether the appearance changed.
        return changed;
    }

    @Override
    public boolean isStateful() {
        // Stateful only while a list is set, so state changes are delivered only then.
        return fillColorStates != null || strokeColorStates != null;
    }
}
