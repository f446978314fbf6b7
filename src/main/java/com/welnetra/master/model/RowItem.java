package com.welnetra.master.model;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One row of a QuickActionPopup: title, optional icon, text colour, a tag handed to the row view
 * and the listener its click runs.
 */
public class RowItem {
    private String title;
    private Drawable icon;
    private int textColor = 0xFF212121;
    private Object tag;
    private View.OnClickListener clickListener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public View.OnClickListener getOnClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
