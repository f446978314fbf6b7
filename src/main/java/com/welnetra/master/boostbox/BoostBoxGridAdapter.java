/*
 * Supplies item views to a box grid from the grid's app list and edit state, adding one extra
 * "add" cell after the apps when the grid asks for it.
 */
package com.welnetra.master.boostbox;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welnetra.master.boostbox.apps.AppInfo;

import mobi.dlclean.boost.R;

/**
 * Class to provide the item views of a box grid, with an optional trailing add item
 */
class BoostBoxGridAdapter extends BaseAdapter {
    final BoostBoxGridView gridView;

    BoostBoxGridAdapter(BoostBoxGridView container) {
        this.gridView = container;
    }

    @Override
    public int getCount() {
        int count = gridView.apps == null ? 0 : gridView.apps.size();
        // With 3 apps and hasAddButton set, the count is 4 and position 3 is the add cell. With
        // apps null and the flag set, the count is 1.
        return gridView.hasAddButton ? count + 1 : count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BoostBoxGridView.ItemView view = (BoostBoxGridView.ItemView) convertView;
        if (view == null) {
            view = new BoostBoxGridView.ItemView(gridView, gridView.getContext());
        }
        // The colour is set on every bind because views are recycled.
        view.label.setTextColor(gridView.gridItemTextColor);
        // Any position beyond the app list, including any position when apps is null, shows the
        // add cell.
        if (gridView.apps == null || position >= gridView.apps.size()) {
            view.setAppInfo(gridView.getResources().getString(R.string.boost_box_add_title),
                    gridView.getResources().getDrawable(R.drawable.ic_boostbox_add));
            // A null tag marks the add cell, while app cells carry their AppInfo.
            view.setTag(null);
        } else {
            // Show as an app item
            AppInfo item = (AppInfo) gridView.apps.get(position);
            view.bindApp(item);
            view.setTag(item);
        }
        // The listener is only set when one exists, so a recycled view keeps whatever listener it
        // had before.
        if (gridView.onDeleteClickListener != null) {
            view.deleteButton.setOnClickListener(gridView.onDeleteClickListener);
        }
        // Edit mode is applied on every bind, so the cells follow the grid's current mode after
        // each data refresh.
        view.setEditMode(gridView.editMode);
        return view;
    }
}
