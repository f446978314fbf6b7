/*
 * Draws a decoded vector image by replaying a byte command stream. Each entry picks optional fill
 * and outline colors and stroke settings, then a line, rect, circle, oval or prebuilt path, whose
 * numbers come in order from a float array. Geometry is multiplied by baseScale at draw time,
 * except paths, which onBoundsChange transforms in place when the scale changes. Tint and
 * per-layer color lists write into the fill color array, and copyState duplicates the mutable
 * arrays so a copy can be recolored and rescaled alone.
 */
package com.welnetra.ui.vector;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.welnetra.base.util.SdkVersion;
import com.welnetra.ui.units.Dimens;

public class VectorDrawable extends Drawable {
    /**
     * When true, onBoundsChange replaces each transformed Path with a fresh copy instead of only
     * transforming it in place.
     */
    private static final boolean iterateBackwards = SdkVersion.isSdkOneOf(new int[]{16});
    private final VectorDrawableState state;
    /**
     * Static, so every instance draws with the same Paint and reuses the same RectF and Matrix;
     * draw sets this instance's color filter first.
     */
    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private static final RectF bounds = new RectF();
    private static final Matrix matrix = new Matrix();
    /**
     * draw resets the paint to this color before each entry, so a shape with no fill color is
     * filled with the tint, and the default transparent skips the fill.
     */
    int tintColor = Color.TRANSPARENT;
    ColorStateList tintList = null;
    private ColorFilter colorFilter = null;

    @Override
    public Object clone() {
        return copyState();
    }

    VectorDrawable(int viewportWidth, int viewportHeight,
                   byte[] commands, int[] fillColors, float[] params,
                   Path[] paths) {
        // Only the command bytes are required; fill colors, params and paths may be null when the
        // stream had none.
        if (commands == null) {
            throw new IllegalArgumentException();
        }

        state = new VectorDrawableState(viewportWidth, viewportHeight,
                commands, fillColors, params, paths);
    }

    protected VectorDrawable(VectorDrawableState state) {
        this.state = state;
    }

    /**
     * Clearing tintList afterwards keeps a later state change from overriding this explicit color.
     */
    public VectorDrawable setTintColor(int tintColor) {
        if (updateTint(tintColor)) {
            invalidateSelf();
        }
        this.tintList = null;
        return this;
    }

    /**
     * Applies the list at once against the current state set; passing the same list instance again
     * does nothing.
     */
    public VectorDrawable setTintColorList(ColorStateList tintList) {
        if (this.tintList != tintList) {
            this.tintList = tintList;
            onStateChange(getState());
        }
        return this;
    }

    /**
     * Indices outside the color array are ignored. The array belongs to the state, so drawables
     * from newDrawable see the change, while copies from copyState do not.
     */
    public VectorDrawable setLayerColor(int layerIndex, int color) {
        int[] fillColors = state.fillColors;
        if (fillColors == null || layerIndex < 0 || layerIndex >= fillColors.length) {
            return this;
        }
        if (fillColors[layerIndex] != color) {
            fillColors[layerIndex] = color;
            invalidateSelf();
        }
        return this;
    }

    /**
     * Tint goes first, then each color list updates the fill color at its own index; null entries
     * still advance the index so lists stay aligned with layers. Any change invalidates once.
     */
    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean dirty = false;

        if (tintList != null) {
            dirty |= updateTint(tintList.getColorForState(stateSet, 0));
        }

        if (state.colorStates != null) {
            int index = 0;
            for (ColorStateList colorState : state.colorStates) {
                if (colorState != null) {
                    int color = colorState.getColorForState(stateSet, 0);
                    if (state.fillColors[index] != color) {
                        state.fillColors[index] = color;
                        dirty = true;
                    }
                }
                index++;
            }
        }

        if (dirty) {
            invalidateSelf();
        }

        return dirty;
    }

    /**
     * A single-layer drawable gets the tint written into its only fill color; with more layers
     * only tintColor changes, which draw uses as the default fill. Returns whether the color
     * changed.
     */
    private boolean updateTint(int color) {
        if (tintColor != color) {
            tintColor = color;
            int[] fillColors = state.fillColors;
            if (fillColors != null && fillColors.length == 1) {
                fillColors[0] = color;
            }
            return true;
        }
        return false;
    }

    /**
     * Each entry is optional 16 (fill), optional 17 (outline) with optional 18 width, 19 cap, 20
     * join and 21 dash in that order, then one shape byte 1 to 5. colorIndex, shapeTypeIndex and
     * pathIndex advance independently over fillColors, params and paths. A byte out of this order
     * reaches the shape switch and throws.
     */
    @Override
    public void draw(Canvas canvas) {
        paint.setColorFilter(colorFilter);
        final VectorDrawableState state = this.state;
        final float baseScale = state.baseScale;
        final byte[] commands = state.commands;
        final int[] fillColors = state.fillColors;
        final float[] params = state.params;
        final Path[] paths = state.paths;
        final int tintColor = this.tintColor;

        float aFloat, bFloat, cFloat, dFloat;
        int color;
        int aInt, bInt;
        Path path;

        int pathIndex = -1;
        int shapeTypeIndex = -1;
        int colorIndex = -1;

        // The index starts at -1 and is pre-incremented, so the loop stops once the last byte is
        // consumed; every pass reads at least the shape byte.
        int nCommands = commands.length - 1;

        for (int i = -1; i < nCommands; ) {
            paint.setColor(tintColor);

            byte commandType = commands[++i];

            // 16: fill color
            if (commandType == 16) {
                paint.setColor(fillColors[++colorIndex]);
                commandType = commands[++i];
            }

            // 17: outline color, followed by optional stroke attributes
            if (commandType == 17) {
                color = fillColors[++colorIndex];
                commandType = commands[++i];

                // 18: stroke width
                if (commandType == 18) {
                    aFloat = params[++shapeTypeIndex];
                    paint.setStrokeWidth(aFloat * baseScale);
                    commandType = commands[++i];
                } else {
                    // Without a width the stroke is one dp from Dimens.scaleDp, independent of
                    // baseScale.
                    paint.setStrokeWidth(Dimens.scaleDp(1.0f));
                }

                // 19: stroke cap
                if (commandType == 19) {
                    // Cap and join codes 1 to 3 map to the Paint enums; any other value throws.
                    aInt = (int) params[++shapeTypeIndex];

                    switch (aInt) {
                        case 1:
                            paint.setStrokeCap(Paint.Cap.BUTT);
                            break;
                        case 2:
                            paint.setStrokeCap(Paint.Cap.ROUND);
                            break;
                        case 3:
                            paint.setStrokeCap(Paint.Cap.SQUARE);
                            break;
                        default:
                            throw new RuntimeException("invalid stroke cap");
                    }

                    commandType = commands[++i];
                } else {
                    paint.setStrokeCap(Paint.Cap.BUTT);
                }

                // 20: stroke join
                if (commandType == 20) {
                    aInt = (int) params[++shapeTypeIndex];

                    switch (aInt) {
                        case 1:
                            paint.setStrokeJoin(Paint.Join.MITER);
                            break;
                        case 2:
                            paint.setStrokeJoin(Paint.Join.ROUND);
                            break;
                        case 3:
                            paint.setStrokeJoin(Paint.Join.BEVEL);
                            break;
                        default:
                            throw new RuntimeException("invalid stroke join");
                    }

                    commandType = commands[++i];
                } else {
                    paint.setStrokeJoin(Paint.Join.MITER);
                }

                // 21: dash intervals followed by the phase
                if (commandType == 21) {
                    // Params hold the interval count, the intervals, then the phase; e.g. 2, 4, 2,
                    // 0 at scale 1.5 give intervals 6 and 3 with phase 0. Only the intervals are
                    // scaled.
                    bInt = (int) params[++shapeTypeIndex];
                    float[] intervals = new float[bInt];
                    for (int j = 0; j < bInt; ++j) {
                        intervals[j] = params[++shapeTypeIndex] * baseScale;
                    }
                    aFloat = params[++shapeTypeIndex];
                    paint.setPathEffect(new DashPathEffect(intervals, aFloat));
                    commandType = commands[++i];
                } else {
                    paint.setPathEffect(null);
                }
            } else {
                // Without an outline the stroke pass of each shape is skipped.
                color = Color.TRANSPARENT;
                paint.setPathEffect(null);
            }

            switch (commandType) {
                case 1: // line
                    // A line is stroked in the outline color only; a fill color given for it is
                    // not used.
                    paint.setColor(color);
                    paint.setStyle(Paint.Style.STROKE);
                    aFloat = params[++shapeTypeIndex] * baseScale;
                    bFloat = params[++shapeTypeIndex] * baseScale;
                    cFloat = params[++shapeTypeIndex] * baseScale;
                    dFloat = params[++shapeTypeIndex] * baseScale;
                    canvas.drawLine(aFloat, bFloat, cFloat, dFloat, paint);
                    break;
                case 2: // rect
                    // Fill is drawn before the stroke so the outline sits on top; a transparent
                    // paint color skips the fill pass.
                    aFloat = params[++shapeTypeIndex];
                    bFloat = params[++shapeTypeIndex];
                    cFloat = params[++shapeTypeIndex];
                    dFloat = params[++shapeTypeIndex];
                    if(paint.getColor() != Color.TRANSPARENT) {
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawRect(aFloat * baseScale, bFloat * baseScale, cFloat * baseScale, dFloat * baseScale, paint);
                    }
                    if (color != Color.TRANSPARENT) {
                        paint.setColor(color);
                        paint.setStyle(Paint.Style.STROKE);
                        canvas.drawRect(aFloat * baseScale, bFloat * baseScale, cFloat * baseScale, dFloat * baseScale, paint);
                    }
                    break;
                case 3: // circle
                    aFloat = params[++shapeTypeIndex];
                    bFloat = params[++shapeTypeIndex];
                    cFloat = params[++shapeTypeIndex];
                    if(paint.getColor() != Color.TRANSPARENT) {
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(aFloat * baseScale, bFloat * baseScale, cFloat * baseScale, paint);
                    }
                    if (color != Color.TRANSPARENT) {
                        paint.setColor(color);
                        paint.setStyle(Paint.Style.STROKE);
                        canvas.drawCircle(aFloat * baseScale, bFloat * baseScale, cFloat * baseScale, paint);
                    }
                    break;
                case 4: // oval
                    bounds.left = params[++shapeTypeIndex] * baseScale;
                    bounds.top = params[++shapeTypeIndex] * baseScale;
                    bounds.right = params[++shapeTypeIndex] * baseScale;
                    bounds.bottom = params[++shapeTypeIndex] * baseScale;
                    if(paint.getColor() != Color.TRANSPARENT) {
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawOval(bounds, paint);
                    }
                    if (color != Color.TRANSPARENT) {
                        paint.setColor(color);
                        paint.setStyle(Paint.Style.STROKE);
                        canvas.drawOval(bounds, paint);
                    }
                    break;
                case 5: // path
                    int allocBase = ++pathIndex;
                    // Paths were already scaled by onBoundsChange, so they are drawn without
                    // baseScale.
                    path = paths[allocBase];
                    if(paint.getColor() != Color.TRANSPARENT) {
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawPath(path, paint);
                    }
                    if (color != Color.TRANSPARENT) {
                        paint.setColor(color);
                        paint.setStyle(Paint.Style.STROKE);
                        canvas.drawPath(path, paint);
                    }
                    break;
                default:
                    throw new RuntimeException("invalid shape type");
            }
        }
    }

    /**
     * Alpha is ignored.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (this.colorFilter != colorFilter) {
            this.colorFilter = colorFilter;
            invalidateSelf();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return state.viewportWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return state.viewportHeight;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isStateful() {
        return (tintList != null || state.colorStates != null);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Fits the viewport inside the bounds keeping aspect ratio, e.g. 48x24 bounds for a 24x24
        // viewport give min(2, 1) = 1. Empty bounds give 0 and change nothing.
        final float baseScale = Math.min(
                ((float) bounds.width()) / state.viewportWidth,
                ((float) bounds.height()) / state.viewportHeight);
        if (baseScale > 0 && state.baseScale != baseScale) {
            Path[] paths = state.paths;
            if (paths != null) {
                Matrix matrix = VectorDrawable.matrix;
                // Paths already hold coordinates at the old scale, so only the ratio is applied;
                // going from 2 to 3 applies 1.5.
                float factor = baseScale / state.baseScale;
                matrix.setScale(factor, factor);
                if (iterateBackwards) {
                    for (int i = paths.length - 1; i >= 0; --i) {
                        Path path = paths[i];
                        path.transform(matrix);
                        paths[i] = new Path();
                        paths[i].set(path);
                    }
                } else {
                    for (Path path : paths) {
                        path.transform(matrix);
                    }
                }
            }

            // Stored in the state so draw multiplies the other shapes by the same value the paths
            // now carry.
            state.baseScale = baseScale;
            invalidateSelf();
        }
    }

    /**
     * Returns the live state; drawables made from it get a new state object that still refers to
     * the same arrays.
     */
    @Override
    public final ConstantState getConstantState() {
        return state;
    }

    public VectorDrawable copyState() {
        // The copy constructor shares every array, so the mutable ones are replaced: fill colors
        // and the color-list array are copied, and each Path is duplicated so scaling one drawable
        // leaves the other's paths untouched. Commands and params stay shared, as nothing here
        // writes to them.
        final VectorDrawableState state = new VectorDrawableState(this.state);

        if (state.fillColors != null) {
            int[] temp = state.fillColors;
            state.fillColors = new int[temp.length];
            System.arraycopy(temp, 0, state.fillColors, 0, temp.length);
        }

        if (state.paths != null) {
            final Path[] paths = state.paths;
            state.paths = new Path[paths.length];
            for (int i = paths.length - 1; i >= 0; --i) {
                state.paths[i] = new Path(paths[i]);
            }
        }

        if (state.colorStates != null) {
            ColorStateList[] temp = state.colorStates;
            state.colorStates = new ColorStateList[temp.length];
            System.arraycopy(temp, 0, state.colorStates, 0, temp.length);
        }

        return new VectorDrawable(state);
    }
}
