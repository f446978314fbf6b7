/*
 * Holds the decoded data a VectorDrawable reads and writes: viewport size, command bytes, params,
 * fill colors, paths and current path scale. Commands and params are final; fill colors, paths,
 * scale and color lists can change later.
 */
package com.welnetra.ui.vector;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

final class VectorDrawableState extends Drawable.ConstantState {
    final int viewportWidth;
    final int viewportHeight;
    final byte[] commands;
    final float[] params;
    int[] fillColors;
    Path[] paths;
    /**
     * The scale the paths are currently transformed to; 1 means viewport units.
     */
    float baseScale = 1.0f;
    ColorStateList[] colorStates = null;

    public VectorDrawableState(int viewportWidth, int viewportHeight,
                               byte[] commands, int[] fillColors, float[] params,
                               Path[] paths) {
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        this.commands = commands;
        this.params = params;
        this.fillColors = fillColors;
        this.paths = paths;
    }

    /**
     * Shallow copy: the new state shares every array and Path with the source.
     */
    public VectorDrawableState(VectorDrawableState copyFrom) {
        viewportWidth = copyFrom.viewportWidth;
        viewportHeight = copyFrom.viewportHeight;
        commands = copyFrom.commands;
        params = copyFrom.params;
        fillColors = copyFrom.fillColors;
        paths = copyFrom.paths;
        baseScale = copyFrom.baseScale;
        colorStates = copyFrom.colorStates;
    }

    @Override
    public Drawable newDrawable() {
        return new VectorDrawable(new VectorDrawableState(this));
    }

    @Override
    public Drawable newDrawable(Resources res) {
        // Only the no-argument form is supported.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getChangingConfigurations() {
        return 0;
    }
}
