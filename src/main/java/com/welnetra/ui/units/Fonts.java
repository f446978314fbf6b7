/*
 * Holds fixed typefaces (default, default bold and sans-serif light) and sets a TextView's text
 * size in raw pixels, so no sp scaling applies.
 */
package com.welnetra.ui.units;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Static font definitions, not theme aware.
 */
public class Fonts
{
    public static final Typeface REGULAR = Typeface.DEFAULT;
    public static final Typeface BOLD = Typeface.DEFAULT_BOLD;
    public static final Typeface LIGHT = Typeface.create("sans-serif-light", Typeface.NORMAL);

    public static void setTextSizePx(TextView textView, float sizePx)
    {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
    }
}
