package com.welnetra.master.memboost.running;

/**
 * Sizes of the super boost tile, in pixels, as fractions of the screen width.
 */
public class LayoutConfig {
    public static int textColor = 0xFF212121;

    public int iconSize;
    public int iconPadding;
    public int sideMargin;
    public int textWidth;
    public int textLeftMargin;
    public int titleTextSize;
    public int titleLineHeight;
    public int titleTopMargin;
    public int subtitleTextSize;
    public int subtitleLineHeight;
    public int subtitleTopMargin;
    public int backgroundWidth;
    public int backgroundHeight;
    public int backgroundLeftMargin;
    public int backgroundPaddingHorizontal;
    public int backgroundPaddingVertical;

    LayoutConfig() {
        int width = ListSizeHolder.screenWidth();
        float u = width / 100f;
        iconSize = Math.round(12 * u);
        iconPadding = Math.round(u);
        sideMargin = Math.round(4 * u);
        textLeftMargin = Math.round(20 * u);
        textWidth = width - textLeftMargin - sideMargin;
        titleTextSize = Math.round(4 * u);
        titleLineHeight = Math.round(6 * u);
        titleTopMargin = Math.round(4 * u);
        subtitleTextSize = Math.round(4.5f * u);
        subtitleLineHeight = Math.round(7 * u);
        subtitleTopMargin = Math.round(12 * u);
        backgroundLeftMargin = textLeftMargin - Math.round(2 * u);
        backgroundWidth = width - backgroundLeftMargin - sideMargin;
        backgroundHeight = Math.round(20 * u);
        backgroundPaddingHorizontal = Math.round(u);
        backgroundPaddingVertical = Math.round(u);
    }
}
