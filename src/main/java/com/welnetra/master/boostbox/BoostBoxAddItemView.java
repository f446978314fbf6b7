/*
 * Builds one row of the add list from a layout and fills it from an item: icon, label and a button
 * whose drawable reflects the added state.
 */
package com.welnetra.master.boostbox;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.ui.resource.ResourceDelegate;

import mobi.dlclean.boost.R;

/**
 * Item view showing and backing each available app for adding
 */
class BoostBoxAddItemView extends LinearLayout {
    final BoostBoxAddPage page;
    private ImageView iconView;
    private TextView nameView;
    private ImageView addButton;

    public BoostBoxAddItemView(BoostBoxAddPage page, Context context) {
        super(context);
        this.page = page;
        // Inflating into this view makes the layout's views its children, so the findViewById
        // calls below can find them.
        page.inflater.inflate(R.layout.boost_box_add_list_item, this);
        iconView = (ImageView) findViewById(R.id.app_item_icon);
        nameView = (TextView) findViewById(R.id.appname_text);
        addButton = (ImageView) findViewById(R.id.add_button);
    }

    void bind(BoostBoxAddItem item) {
        // Details are loaded before icon and label are read, so these fields are filled in time.
        item.loadDetails();
        iconView.setImageDrawable(item.icon);
        nameView.setText(item.label);
        updateAddButton(item.added);
        // The button carries its item so that code handling the button can find the app it belongs
        // to.
        addButton.setTag(item);
    }

    void updateAddButton(boolean asRemove) {
        ResourceDelegate res = InstanceCache.getInstance(ThemeSingleton.class);
        // One of two theme drawables is chosen by asRemove, which bind passes from item.added.
        addButton.setImageDrawable(res.getDrawable(asRemove ? 1552605144 : 1343855097));
    }

}
