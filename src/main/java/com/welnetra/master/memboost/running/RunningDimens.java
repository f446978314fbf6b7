package com.welnetra.master.memboost.running;

/**
 * Sizes of the app manager's group and item rows, in pixels, as fractions of the list width.
 */
public class RunningDimens {
    public int itemIconSize;
    public int itemIconPadding;
    public int iconMargin;
    public int titleTextSize;
    public int titleWidth;
    public int titleHeight;
    public int marginTop;
    public int marginBottom;
    public int subTextSize;
    public int subWidth;
    public int subHeight;
    public int subMarginBottom;
    public int checkSize;
    public int checkHeight;
    public int checkMargin;
    public int checkPadX;
    public int checkPadY;
    public int actionPadX;
    public int actionPadY;
    public int groupIconWidth;
    public int groupIconHeight;
    public int groupIconPadX;
    public int groupIconPadY;
    public int groupTitleTextSize;
    public int groupTitleWidth;
    public int groupTitleHeight;
    public int groupTitleMargin;

    RunningDimens() {
        layout(ListSizeHolder.screenWidth());
    }

    void layout(int width) {
        float u = width / 100f;
        itemIconSize = Math.round(12 * u);
        itemIconPadding = Math.round(u);
        iconMargin = Math.round(4 * u);
        checkSize = Math.round(16 * u);
        checkHeight = Math.round(18 * u);
        checkMargin = width - checkSize;
        checkPadX = Math.round(4 * u);
        checkPadY = Math.round(5 * u);
        actionPadX = Math.round(4 * u);
        actionPadY = Math.round(5 * u);
        titleTextSize = Math.round(4.5f * u);
        titleWidth = checkMargin - Math.round(20 * u);
        titleHeight = Math.round(6 * u);
        marginTop = Math.round(20 * u);
        marginBottom = Math.round(3 * u);
        subTextSize = Math.round(3.5f * u);
        subWidth = titleWidth;
        subHeight = Math.round(5 * u);
        subMarginBottom = Math.round(10 * u);
        groupIconWidth = Math.round(8 * u);
        groupIconHeight = Math.round(8 * u);
        groupIconPadX = Math.round(u);
        groupIconPadY = Math.round(u);
        groupTitleTextSize = Math.round(4 * u);
        groupTitleWidth = width - Math.round(16 * u);
        groupTitleHeight = Math.round(10 * u);
        groupTitleMargin = Math.round(14 * u);
    }
}
