/*
 * Renders AppItem records as WhiteListItemView rows with text, icon and check box. setApps keeps
 * the given list by reference, so WhiteListPage's own list is what it displays. toggleSelection
 * flips an item's selected flag, writes the change to the WhiteListStore and refreshes the rows.
 */
package com.welnetra.master.ui.page;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welnetra.base.Asserts;
import com.welnetra.base.util.SdkVersion;
import com.welnetra.master.model.AppItem;
import com.welnetra.master.whitelist.WhiteListItemView;

import java.util.ArrayList;
import java.util.List;

public class WhiteListAdapter extends BaseAdapter {

    private Context context;
    private WhiteListStore store;
    private List<AppItem> apps;

    public WhiteListAdapter(Context context, WhiteListStore store) {
        this.context = context;
        this.store = store;
        this.apps =  new ArrayList<AppItem>();
    }

    /**
     * A null list becomes an empty one, so getCount and getItem never dereference null.
     */
    public void setApps(List<AppItem> list) {
        apps = list;
        if(apps == null) {
            apps = new ArrayList<AppItem>(1);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppItem appItem = (AppItem) getItem(position);
        Asserts.checkState(appItem != null);

        // Reuses the recycled row when one is given; the cast holds because getView only ever
        // returns WhiteListItemView rows.
        WhiteListItemView itemView = (WhiteListItemView) convertView;
        if (itemView == null) {
            itemView = new WhiteListItemView(context);
        }

        // LoadAppsTask stores the app's trimmed display label as the sort key, so that label is
        // the shown text.
        itemView.getTextView().setText(appItem == null ? "Unknown" : appItem.getSortKey());
        // Falls back to the platform default app icon, for example when LoadAppsTask ran out of
        // memory loading the real one.
        Drawable icon = appItem == null || appItem.getIcon() == null ?
                context.getResources().getDrawable(android.R.drawable.sym_def_app_icon) :
                appItem.getIcon();
        itemView.getIcon().setImageDrawable(icon);

        if (appItem == null) {
            itemView.getCheckBox().setVisibility(View.INVISIBLE);
        } else {
            itemView.getCheckBox().setVisibility(View.VISIBLE);

            // Animated check changes are used from API 11 on.
            boolean showAnimation = SdkVersion.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB);

            // Update existing view to reflect current item's data.
            itemView.getCheckBox().setChecked(appItem.isSelected(), showAnimation);
            // The row's select listener is attached to the item only when check changes are
            // animated.
            if (showAnimation) {
                appItem.setSelectionListener(itemView.getSelectListener());
            }
            itemView.updateTextColor(appItem.isSelected());
        }

        return itemView;
    }

    /**
     * Example: an unselected item becomes selected and is added to the store; toggling again
     * removes it.
     */
    public void toggleSelection(AppItem appItem) {
        boolean selected = !appItem.isSelected();
        appItem.setSelected(selected);
        if(selected) {
            store.addApp(appItem);
        } else {
            store.removeApp(appItem);
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
