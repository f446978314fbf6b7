/*
 * Backs the running-app list with one fixed header row followed by one row per AppItem. The
 * header's view type is chosen from MemoryBoostController's superBoostState on every call, giving
 * either the super boost tile or a separator. App rows reuse BoostItemView and bind the item for
 * their position. Data arrives through setData or refresh, and tapping an app row opens a
 * QuickActionPopup whose single entry asks the controller to remove that app.
 */
package com.welnetra.master.memboost.running;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.welnetra.base.Logger;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.memboost.model.AppItem;
import com.welnetra.master.model.RowItem;
import com.welnetra.master.task.AdapterHolder;
import com.welnetra.master.ui.view.QuickActionPopup;

import java.util.List;

import mobi.dlclean.boost.R;

public class MemoryBoostAdapter extends BaseAdapter implements AdapterHolder {
    Context context;
    /**
     * A raw list expected to hold only AppItem, since createItemView casts each element. Null
     * means no data yet and gives an empty list.
     */
    private List items;
    private CleanModeConfig config;
    public MemoryBoostAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void setData(Object data) {
        // Replaces the whole list and redraws. The argument is cast to List, so any other type
        // throws ClassCastException here.
        items =(List) data;
        notifyDataSetChanged();
    }

    @Override
    public void refresh() {
        notifyDataSetChanged();
    }

    public void setConfig(CleanModeConfig config) {
        this.config = config;
    }

    @Override
    public ListAdapter getAdapter() {
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is type 2 (the super boost tile) while the accessibility service can be
        // offered but is not connected, else type 1 (the separator); every other position is
        // type 0 (an app row).
        if (position == 0) {
            return InstanceCache.getInstance(MemoryBoostController.class).superBoostState == 1 ? 2 : 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // This count must cover the three values getItemViewType returns (0, 1 and 2). That way
        // ListView recycles each kind separately and the casts in the create methods hold.
        return 3;
    }

    @Override
    public int getCount() {
        // Adds one row for the header, so three apps give a count of 4. With no list, even the
        // header is hidden.
        return items == null ? 0 : items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Shifts by one for the header: position 1 returns items.get(0), and position 0 returns
        // null.
        return items == null || position == 0 ? null : items.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 1:
                convertView = createSeparatorView(convertView);
                break;
            case 2:
                convertView = createSuperBoostView(convertView);
                break;
            default:
                convertView = createItemView(position, convertView);
                break;
        }
        return convertView;
    }

    private View createItemView(int position, View convertView) {
        // position is at least 1 here, because position 0 always has type 1 or 2.
        final AppItem item = (AppItem) items.get(position - 1);
        // The cast holds only because convertView was recycled from a row of the same view type.
        // Null means a new view is needed.
        BoostItemView boostItemView = (BoostItemView) convertView;
        if (boostItemView == null) {
            boostItemView = new BoostItemView(context);
            BoostItemDimens dimens = InstanceCache.getInstance(BoostItemDimens.class);
            boostItemView.setLayoutParams(new AbsListView.LayoutParams(dimens.itemWidth, dimens.itemHeight));
        }
        // The listener is set on every bind, not only on creation, because it captures the item
        // for this position and a recycled view may show a different app.
        boostItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("JW","item is clicked");
                //点击弹出popview
                QuickActionPopup popup = new QuickActionPopup(v);
                RowItem removeRow = new RowItem();
                removeRow.setTitle(context.getString(R.string.add_keep_list));
                // The item travels as the row's tag and is read back from the clicked view in the
                // inner listener.
                removeRow.setTag(item);
                removeRow.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.hideAnimated();
                        Object tag = v.getTag();
                        // The popup is hidden first in every case, and only an AppItem tag
                        // triggers removal.
                        if (tag != null && tag instanceof AppItem) {
                            AppItem app = (AppItem) v.getTag();
                            InstanceCache.getInstance(MemoryBoostController.class).removeItem(app);
                        }

                    }
                });
                popup.addItem(removeRow);
                popup.show();
            }
        });
        boostItemView.bind(item);
        return boostItemView;
    }

    private View createSuperBoostView(View convertView) {
        MemoryBoostItemSuperBoost superBoost = (MemoryBoostItemSuperBoost) convertView;
        if (superBoost == null) {
            superBoost = new MemoryBoostItemSuperBoost(context);
            BoostItemDimens dimens = InstanceCache.getInstance(BoostItemDimens.class);
            // New header views get the list width and their own height from BoostItemDimens, while
            // app rows use itemHeight instead.
            superBoost.setLayoutParams(new AbsListView.LayoutParams(dimens.itemWidth, dimens.superBoostHeight));
        }
        return superBoost;
    }

    private View createSeparatorView(View convertView) {
        MemoryBoostItemSeparator separator = (MemoryBoostItemSeparator) convertView;
        if (separator == null) {
            separator = new MemoryBoostItemSeparator(context);
            BoostItemDimens dimens = InstanceCache.getInstance(BoostItemDimens.class);
            separator.setLayoutParams(new AbsListView.LayoutParams(dimens.itemWidth, dimens.separatorHeight));
        }
        return separator;
    }
}
