package com.welnetra.master.model;

import android.graphics.drawable.Drawable;

import com.welnetra.base.d.model.Listener;

/**
 * One installed app on a keep-list page: the label holds the package name, the sort key the name
 * shown, and selected whether the app is on the list. Items sort by their sort key.
 */
public class AppItem implements Comparable<AppItem> {
    private String label;
    private String sortKey;
    private Drawable icon;
    private boolean selected;
    private Listener<AppItem, Boolean> selectionListener;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * A change is reported to the selection listener as event 1.
     */
    public void setSelected(boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            if (selectionListener != null) {
                selectionListener.onEvent(this, 1, selected);
            }
        }
    }

    public void setSelectionListener(Listener<AppItem, Boolean> listener) {
        selectionListener = listener;
    }

    @Override
    public int compareTo(AppItem other) {
        String a = sortKey == null ? "" : sortKey;
        String b = other.sortKey == null ? "" : other.sortKey;
        return a.compareToIgnoreCase(b);
    }
}
