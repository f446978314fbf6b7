package com.welnetra.master.memboost.running;

/**
 * Sizes of the memory boost list rows (app row, super boost tile, separator), in pixels, as
 * fractions of the list width.
 */
public class BoostItemDimens {
    public static int primaryTextColor = 0xFF212121;
    public static int secondaryTextColor = 0xFF9E9E9E;

    public int itemWidth;
    public int itemHeight;
    public int superBoostHeight;
    public int separatorHeight;
    public int iconSize;
    public int iconPadding;
    public int iconMarginLeft;
    public int textWidth;
    public int textMarginLeft;
    public int titleTextSize;
    public int titleHeight;
    public int titleMarginTop;
    public int subtitleTextSize;
    public int subtitleHeight;
    public int subtitleMarginTop;
    public int checkBoxWidth;
    public int checkBoxMarginLeft;
    public int checkBoxPaddingHorizontal;
    public int checkBoxPaddingVertical;

    BoostItemDimens() {
        layout(ListSizeHolder.screenWidth());
    }

    void layout(int width) {
        float u = width / 100f;
        itemWidth = width;
        itemHeight = Math.round(18 * u);
        superBoostHeight = Math.round(24 * u);
        separatorHeight = Math.round(6 * u);
        iconSize = Math.round(12 * u);
        iconPadding = Math.round(u);
        iconMarginLeft = Math.round(4 * u);
        textMarginLeft = Math.round(20 * u);
        checkBoxWidth = Math.round(16 * u);
        checkBoxMarginLeft = width - checkBoxWidth;
        textWidth = checkBoxMarginLeft - textMarginLeft;
        titleTextSize = Math.round(4.5f * u);
        titleHeight = Math.round(6 * u);
        titleMarginTop = Math.round(3 * u);
        subtitleTextSize = Math.round(3.5f * u);
        subtitleHeight = Math.round(5 * u);
        subtitleMarginTop = Math.round(10 * u);
        checkBoxPaddingHorizontal = Math.round(4 * u);
        checkBoxPaddingVertical = (itemHeight - Math.round(8 * u)) / 2;
    }
}
