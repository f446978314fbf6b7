package com.welnetra.master.appmanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.welnetra.base.AppContext;
import com.welnetra.base.Asserts;
import com.welnetra.base.collection.WeightedNode;
import com.welnetra.master.appmanager.GroupView;
import com.welnetra.master.appmanager.ItemView;
import com.welnetra.master.base.item.AppItem;
import com.welnetra.master.memboost.running.CleanModeConfig;
import com.welnetra.master.task.AdapterHolder;

/**
 * Rows of the app manager list from the presenter's AppItem tree: groups (type 1) as GroupView,
 * apps (type 0) as ItemView, both styled by the screen's CleanModeConfig.
 */
public class AppListAdapter extends BaseAdapter implements AdapterHolder {

    private CleanModeConfig config;
    private WeightedNode<AppItem> list;

    public void setProcessProvider(CleanModeConfig config) {
        this.config = config;
    }

    @Override
    public void setData(Object data) {
        this.list = (WeightedNode<AppItem>) data;
    }

    @Override
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public ListAdapter getAdapter() {
        return this;
    }

    @Override
    public int getCount() {
        return list != null ? list.getLastIndex() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AppItem item = list.findNode(position);
        Context context = AppContext.getCurrentActivity();
        switch (item.type) {
            case 0: {
                ItemView itemView = view instanceof ItemView ? (ItemView) view : null;
                if (itemView == null) {
                    itemView = new ItemView(context, config);
                } else {
                    itemView.unbind();
                }
                itemView.bind(item);
                return itemView;
            }
            case 1: {
                GroupView groupView = view instanceof GroupView ? (GroupView) view : null;
                if (groupView == null) {
                    groupView = new GroupView(context, config);
                }
                groupView.bind(item);
                return groupView;
            }
            default:
                Asserts.checkArgument(false);
                return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return list.findNode(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
