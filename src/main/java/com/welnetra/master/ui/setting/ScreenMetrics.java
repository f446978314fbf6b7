/*
 * Computes a set of pixel sizes for gaps, padding, margins, text and icons from the display
 * metrics read through the application context, once, in the private constructor. Width-based
 * sizes use the screen width directly, and the others use a height value that is itself derived
 * from the width.
 */
package com.welnetra.master.ui.setting;

import android.util.DisplayMetrics;

import com.welnetra.base.AppContext;
import com.welnetra.ui.units.Dimens;

public class ScreenMetrics {
    public int gapSmall;
    public int gapMedium;
    public int textSizeLarge;
    public int gapTiny;
    public int textSizeMedium;
    public int textSizeSmall;
    public int paddingSmall;
    public int paddingTiny;
    public int marginStart;
    public int marginEnd;
    public int iconSize;
    public int screenWidth;
    public int screenHeight;

    /**
     * All fields are assigned here, and nothing else in this class changes them.
     */
    private ScreenMetrics() {
        DisplayMetrics dm = AppContext.getAppContext().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        int width = screenWidth;
        // This height comes from the screen width scaled by 2, not from screenHeight, so every
        // size below that uses it tracks the width alone.
        int height = Dimens.scaleRounded(screenWidth, 2.0f);

        gapSmall = Dimens.scaleRounded(width, 0.02f);
        gapMedium = Dimens.scaleRounded(height, 0.02f);
        textSizeLarge = Dimens.scaleRounded(height, 0.026f);
        gapTiny = Dimens.scaleRounded(height, 0.02f);
        textSizeMedium = Dimens.scaleRounded(height, 0.048f);
        textSizeSmall = Dimens.scaleRounded(height, 0.032f);
        paddingSmall = Dimens.scaleRounded(height, 0.015f);
        paddingTiny = Dimens.scaleRounded(height, 0.012f);
        marginStart = Dimens.scaleRounded(screenWidth, 0.03f);
        marginEnd = Dimens.scaleRounded(screenWidth, 0.035f);
        iconSize = Dimens.scaleRounded(height, 0.08f);
    }

}
