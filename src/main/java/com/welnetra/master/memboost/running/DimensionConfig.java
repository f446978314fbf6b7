package com.welnetra.master.memboost.running;

/**
 * Sizes of the file clean list's group and item rows, in pixels, as fractions of the list width.
 */
public class DimensionConfig {
    public int groupCircleSize;
    public int groupCircleMarginStart;
    public int groupCircleMarginTop;
    public int groupIconSize;
    public int groupIconPadding;
    public int groupIconMarginStart;
    public int groupArrowSize;
    public int groupArrowPadding;
    public int groupArrowMarginStart;
    public int groupArrowMarginTop;
    public int groupTitleTextSize;
    public int groupTitleWidth;
    public int groupTitleHeight;
    public int groupTitleMarginStart;
    public int groupTitleMarginTop;
    public int groupSizeTextSize;
    public int groupSizeWidth;
    public int groupSizeHeight;
    public int groupSizeMarginStart;
    public int groupSizeMarginTop;
    public int groupCheckBoxHeight;
    public int groupCheckBoxPaddingHorizontal;
    public int groupCheckBoxPaddingVertical;
    public int itemTitleTextSize;
    public int itemTextWidth;
    public int itemTitleHeight;
    public int itemTextMarginStart;
    public int itemTitleMarginTop;
    public int itemSizeTextSize;
    public int itemSizeHeight;
    public int itemSizeMarginTop;
    public int itemCheckBoxHeight;
    public int itemCheckBoxPaddingHorizontal;
    public int itemCheckBoxPaddingVertical;
    public int checkBoxWidth;
    public int checkBoxMarginStart;

    DimensionConfig() {
        layout(ListSizeHolder.screenWidth());
    }

    void layout(int width) {
        float u = width / 100f;
        checkBoxWidth = Math.round(16 * u);
        checkBoxMarginStart = width - checkBoxWidth;
        groupCircleSize = Math.round(12 * u);
        groupCircleMarginStart = Math.round(4 * u);
        groupCircleMarginTop = Math.round(3 * u);
        groupIconSize = groupCircleSize;
        groupIconPadding = Math.round(2 * u);
        groupIconMarginStart = groupCircleMarginStart;
        groupArrowSize = Math.round(6 * u);
        groupArrowPadding = Math.round(u);
        groupArrowMarginStart = checkBoxMarginStart - groupArrowSize;
        groupArrowMarginTop = Math.round(6 * u);
        groupTitleMarginStart = Math.round(20 * u);
        groupTitleWidth = groupArrowMarginStart - groupTitleMarginStart;
        groupTitleTextSize = Math.round(4.5f * u);
        groupTitleHeight = Math.round(6 * u);
        groupTitleMarginTop = Math.round(3 * u);
        groupSizeTextSize = Math.round(3.5f * u);
        groupSizeWidth = groupTitleWidth;
        groupSizeHeight = Math.round(5 * u);
        groupSizeMarginStart = groupTitleMarginStart;
        groupSizeMarginTop = Math.round(10 * u);
        groupCheckBoxHeight = Math.round(18 * u);
        groupCheckBoxPaddingHorizontal = Math.round(4 * u);
        groupCheckBoxPaddingVertical = Math.round(5 * u);
        itemTextMarginStart = Math.round(24 * u);
        itemTextWidth = checkBoxMarginStart - itemTextMarginStart;
        itemTitleTextSize = Math.round(4 * u);
        itemTitleHeight = Math.round(6 * u);
        itemTitleMarginTop = Math.round(2 * u);
        itemSizeTextSize = Math.round(3.5f * u);
        itemSizeHeight = Math.round(5 * u);
        itemSizeMarginTop = Math.round(8 * u);
        itemCheckBoxHeight = Math.round(14 * u);
        itemCheckBoxPaddingHorizontal = Math.round(4 * u);
        itemCheckBoxPaddingVertical = Math.round(4 * u);
    }
}
