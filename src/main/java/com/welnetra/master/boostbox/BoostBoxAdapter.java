/*
 * Supplies the manage page's list with one BoostBoxCategoryView per box item. It reads
 * page.boxItems directly, so changes to that list appear after notifyDataSetChanged.
 */
package com.welnetra.master.boostbox;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

class BoostBoxAdapter extends BaseAdapter {

    final BoostBoxManagePage page;

    BoostBoxAdapter(BoostBoxManagePage page) {
        this.page = page;
    }

    @Override
    public int getCount() {
        // A null boxItems counts as zero rows, so the list can be attached before items are
        // loaded.
        return (page.boxItems == null) ? 0 : page.boxItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows do not use this method; getView reads items from page.boxItems and stores each one
        // as its view's tag.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getView only creates BoostBoxCategoryView rows, so a recycled convertView can be cast to
        // that type.
        BoostBoxCategoryView v = (BoostBoxCategoryView) convertView;
        if (v == null) {
            v = new BoostBoxCategoryView(page, page.getContext());
            v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT));
        }

        // The cast requires every entry in boxItems to be a BoostBoxAppItem.
        BoostBoxAppItem item = (BoostBoxAppItem) page.boxItems.get(position);
        v.bindItem(item);

        v.setTag(item);
        return v;
    }

}
