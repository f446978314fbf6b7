/*
 * Adapter that feeds the add page's list from the page's items field and builds or reuses one item
 * view per row.
 */
package com.welnetra.master.boostbox;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Data adapter to show available apps for adding to box
 */
public class BoostBoxAddAdapter extends BaseAdapter {
    final BoostBoxAddPage page;

    public BoostBoxAddAdapter(BoostBoxAddPage page) {
        this.page = page;
    }

    @Override
    public int getCount() {
        // Before the loader has delivered a list, items is null and the list shows no rows.
        return page.items == null ? 0 : page.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are reached through the view tag set in getView and not through this method.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BoostBoxAddItemView view = (BoostBoxAddItemView) convertView;
        // A recycled row is rebound, so every field shown must be set again in bind.
        if (convertView == null) {
            view = new BoostBoxAddItemView(page, page.getContext());
        }
        BoostBoxAddItem item = page.items.get(position);
        view.bind(item);
        // The tag lets code that holds the row view get back to its item.
        view.setTag(item);
        return view;
    }

}
