/*
 * List adapter that shows a weighted tree of AppItem nodes as rows, with the data handed in
 * through the AdapterHolder interface. A type-0 item gets an ItemView. A type-1 item gets a
 * GroupView unless its value under key 13 is 4, in which case it is also drawn as an ItemView. A
 * convertView of the right class is reused: it is unbound, then bound to the new item. Otherwise a
 * new view is built from the current activity and the listener given to setListener.
 * getItemViewType maps nodes the same way, so recycled views match their rows.
 */
package com.welnetra.master.fileclean.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.welnetra.base.Asserts;
import com.welnetra.base.AppContext;
import com.welnetra.base.collection.WeightedNode;
import com.welnetra.master.base.item.AppItem;
import com.welnetra.master.fileclean.GroupView;
import com.welnetra.master.fileclean.ItemView;
import com.welnetra.master.memboost.running.CleanModeConfig;
import com.welnetra.master.task.AdapterHolder;

public class FileListAdapter extends BaseAdapter implements AdapterHolder {

    /**
     * Passed to each row view that is newly built.
     */
    private CleanModeConfig listener;
    private WeightedNode<AppItem> list;


    @Override
    public void setData(Object adapters) {
        // The cast checks only that the object is a WeightedNode; the element type is not checked.
        this.list = (WeightedNode<AppItem>) adapters;
    }

    @Override
    public void refresh() {
        // Rows are rebuilt from list, so call this after the node passed to setData has changed.
        notifyDataSetChanged();
    }

    public void setListener(CleanModeConfig listener) {
        this.listener = listener;
    }

    @Override
    public ListAdapter getAdapter() {
        return this;
    }

    public int getCount() {
        // The row count is the node's last index; with no data the list has no rows.
        return this.list != null ? this.list.getLastIndex() : 0;
    }

    /**
     * No item objects or stable ids are exposed; rows are reached by position through findNode.
     */
    public Object getItem(int position) {
        return null;
    }


    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        View result;
        // list is non-null here because getCount returns 0 without it, so no rows are requested.
        AppItem item = this.list.findNode(position);
        switch (item.type) {
            case 0: {
                result = buildItemView(view, item);
                break;
            }
            case 1: {
                GroupView groupView;
                // Key 13 defaults to 0 when absent, which takes the group branch; only the value 4
                // switches to an item row.
                switch (item.getValue(13, Integer.valueOf(0))) {
                    case 4:
                        result = buildItemView(view, item);
                        break;
                    default: {
                        // A null or GroupView convertView is cast and kept; a view of any other
                        // class is dropped so that a fresh GroupView is built.
                        if (view == null || view instanceof GroupView) {
                            // cast to correct type
                            groupView = (GroupView) view;
                        } else {
                            groupView = null;
                        }
                        if (groupView == null) {
                            Context context = AppContext.getCurrentActivity();
                            groupView = new GroupView(context, this.listener);
                        } else {
                            // Unbinding first detaches the reused view from its previous item
                            // before the new bind.
                            groupView.unbind();
                            // reset children view bind
                        }
                        groupView.bind(item);
                        result = groupView;
                    }
                    break;
                }
                break;
            }
            default: {
                // Item types other than 0 and 1 are rejected.
                Asserts.checkArgument(false);
                result = null;
                break;
            }
        }

        return result;
    }

    private View buildItemView(View view, AppItem item) {
        ItemView subItemView;
        // A null or ItemView convertView is kept; a view of any other class is replaced by a new
        // ItemView.
        if (view == null || view instanceof ItemView) {
            // cast to correct type
            subItemView = (ItemView) view;
        } else {
            subItemView = null;
        }
        if (subItemView == null) {
            Context context = AppContext.getCurrentActivity();
            subItemView = new ItemView(context, listener);
        } else {
            subItemView.unbind();
        }
        subItemView.bind(item);
        return subItemView;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        AppItem item = list.findNode(position);
        type = item.type;
        switch (type) {
            case 1:
                // A type-1 node with 4 under key 13 reports view type 0, matching getView's use of
                // ItemView for it. For example, type 1 with key 13 set to 2 stays 1.
                int folderType = item.getValue(13, Integer.valueOf(0));
                switch (folderType) {
                    case 4:
                        type = 0;
                        break;

                }
                break;
        }
        return type;
    }

    public int getViewTypeCount() {
        // Two view types, 0 and 1; getItemViewType has to stay within that range.
        return 2;
    }


}
