/*
 * Builds one box card for the boost box manage page: a title bar with an icon, an editable name
 * and add and more buttons, then a one-pixel divider and a grid of the box's apps. initViews
 * creates the child views once per instance. bindItem runs each time the adapter binds a row; it
 * loads the category's apps and replaces the listeners so they capture the current item. Taps
 * launch apps through the shared AppPickListener unless the page is in edit mode, long presses
 * enter edit mode, and the grid's delete buttons remove apps. The more button offers shortcut
 * creation and box deletion; deletion edits page.boxItems and refreshes page.adapter.
 */
package com.welnetra.master.boostbox;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.master.boostbox.apps.AppInfo;
import com.welnetra.master.boostbox.apps.BoostDatabase;
import com.welnetra.master.boostbox.apps.BoostedAppListFile;
import com.welnetra.master.main.MainScene;
import com.welnetra.master.main.controller.SceneFactory;
import com.welnetra.master.model.RowItem;
import com.welnetra.master.stat.Statistics;
import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.master.ui.view.QuickActionPopup;
import com.welnetra.master.utils.KeyboardUtils;
import com.welnetra.ui.resource.ResourceDelegate;
import com.welnetra.ui.vector.VectorDrawable;
import com.welnetra.ui.view.ProImageView;

import mobi.dlclean.boost.R;

/**
 * Category panel shown in the boost box manage page.
 */
class BoostBoxCategoryView extends LinearLayout {

    final BoostBoxManagePage page;

    ProImageView iconView;
    BoostBoxNameEditText titleEdit;
    LinearLayout actionLayout;
    ProImageView addButton;
    ProImageView moreButton;
    BoostBoxGridView gridView;

    public BoostBoxCategoryView(BoostBoxManagePage page, Context context) {
        super(context);
        this.page = page;
        initViews(context);
    }

    void initViews(Context context) {
        final Resources res = getResources();
        setOrientation(VERTICAL);
        int padding = res.getDimensionPixelSize(R.dimen.boost_box_manage_category_padding);
        int paddingRight = res.getDimensionPixelOffset(R.dimen.boost_box_manage_category_padding_right);
        setPadding(padding, padding, paddingRight, padding);
        // Right padding has its own dimension, so the card's right inset can differ from the other
        // three sides.
        setBackgroundDrawable(res.getDrawable(R.drawable.ic_boostbox_panel_bg));

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                res.getDimensionPixelSize(R.dimen.boost_box_manage_category_title_height)));
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        //icon
        iconView = new ProImageView(context);
        // The icon and both button images, along with their tint, come from the ResourceDelegate
        // held in InstanceCache, not from res.
        ResourceDelegate item = InstanceCache.getInstance(ThemeSingleton.class);
        iconView.setImage(item.getDrawable(1579263637));
        int size = getResources().getDimensionPixelSize(
                R.dimen.boost_box_manage_card_editmark_img_size);
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(size, size);
        param1.leftMargin = getResources().getDimensionPixelSize(
                R.dimen.boost_box_manage_card_editmark_padding_right);
        // The right margin is half the left margin; a 16px left margin gives an 8px gap before the
        // title.
        param1.rightMargin = param1.leftMargin / 2;
        iconView.setLayoutParams(param1);
        titleBar.addView(iconView);

        //name label
        titleEdit = new BoostBoxNameEditText(context);
        titleEdit.setSelectAllOnFocus(true);
        titleEdit.setText(res.getString(R.string.boost_box));
        titleEdit.setTextColor(res.getColor(R.color.boost_box_manage_category_title));
        titleEdit.setBackgroundDrawable(null);
        titleEdit.setSingleLine();
        // The first argument is a unit constant. HORIZONTAL's value 0 equals
        // TypedValue.COMPLEX_UNIT_PX, so the dimension is applied as raw pixels.
        titleEdit.setTextSize(LinearLayout.HORIZONTAL,
                res.getDimensionPixelOffset(R.dimen.boost_box_manage_category_title_size));
        // Width 0 with weight 1 gives the title all the space left after the icon and the action
        // buttons.
        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(0,
                LayoutParams.WRAP_CONTENT, 1f);
        param2.topMargin = res.getDimensionPixelSize(R.dimen.boost_box_manage_card_edit_top_margin);
        param2.gravity = Gravity.CENTER_VERTICAL;
        titleBar.addView(titleEdit, param2);

        actionLayout = new LinearLayout(context);
        actionLayout.setOrientation(LinearLayout.HORIZONTAL);

        int btnSize = res.getDimensionPixelSize(R.dimen.boost_box_btn_size);
        int btnPadding = res.getDimensionPixelSize(R.dimen.boost_box_btn_padding);
        //add button
        addButton = new ProImageView(context);
        VectorDrawable add = (VectorDrawable) item.getDrawable(1474404350);
        // setImage receives the tinted drawable returned by setTintColorList. Both buttons use the
        // same color state list.
        addButton.setImage(add.setTintColorList(item.getColorStateList(-1852154718)));
        addButton.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);
        actionLayout.addView(addButton, new LayoutParams(btnSize, btnSize));

        //more button
        moreButton = new ProImageView(context);
        moreButton.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);
        VectorDrawable more = (VectorDrawable) item.getDrawable(1375984481);
        moreButton.setImage(more.setTintColorList(item.getColorStateList(-1852154718)));
        actionLayout.addView(moreButton, new LayoutParams(btnSize, btnSize));

        titleBar.addView(actionLayout, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT));

        View line = new View(context);
        line.setBackgroundColor(res.getColor(R.color.listview_divider));
        // The divider is a full-width view exactly one pixel tall.
        line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        //grid view
        gridView = new BoostBoxGridView(context);
        gridView.setSelector(getResources().getDrawable(R.drawable.listview_item_selector));
        LinearLayout.LayoutParams paramGrid = new LinearLayout.LayoutParams(LayoutParams
                .WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramGrid.topMargin = res.getDimensionPixelSize(R.dimen.boost_box_manage_card_margin_top);
        gridView.setLayoutParams(paramGrid);

        addView(titleBar);
        addView(line);
        addView(gridView);
    }

    /**
     * One listener per row is reused for every tap. Only its package name changes, so a pending
     * launch uses the most recent tap.
     */
    AppPickListener appPickListener = new AppPickListener(this);

    /**
     * Each bind replaces every click, focus and long-click listener on this row, so a recycled
     * view never acts on its previous item. The anonymous listeners capture item and the final
     * category.
     */
    void bindItem(final BoostBoxAppItem item) {
        titleEdit.setText(item.name);
        final int category = item.category;
        gridView.loadApps(category);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode, taps on apps are ignored.
                if (!page.editMode) {
                    KeyboardUtils.hideKeyboard(findFocus());

                    AppInfo appInfo = (AppInfo) view.getTag();
                    if (appInfo != null) {

                        // If the app has the resolved flag, the flag is cleared, the app is
                        // removed from the store for this category, and its current list is passed
                        // back to setApps to redraw the grid.
                        if (appInfo.resolved) {
                            appInfo.resolved = false;
                            BoostBoxUtil.removeAppFromStore(category, appInfo.packageName);
                            gridView.setApps(gridView.getApps());
                        }

                        BoostedAppListFile store = InstanceCache.getInstance(BoostedAppListFile.class);
                        // The listener is removed before the package name changes and then added
                        // again, so the tracker fires it with the new name.
                        store.getTracker().removeListener(appPickListener);
                        appPickListener.setPackageName(appInfo.packageName);
                        store.getTracker().addItem(appPickListener);
                    }
                }
            }
        });
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation parameters are packed into an int-keyed map: key 10001 holds this
                // box's category and key 10006 holds 2. The map is passed with scene id 119 pushed
                // on MainScene.
                PooledIntMap c = PooledIntMap.of(10001, category);
                c.put(10006, 2);

                SceneFactory controller = InstanceCache.getInstance(SceneFactory.class);
                MainScene scene = InstanceCache.getInstance(MainScene.class);
                controller.pushWithListener(scene, 119, c);
                Statistics.trackEvent("BoostBox.info", "BoostBox.EnterAddApps", "appmanager");
            }
        });
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves edit mode before the popup opens, so grid delete controls are not active
                // while the menu is shown.
                page.exitEditMode();
                final QuickActionPopup popup = new QuickActionPopup(v);
                RowItem rowItem = new RowItem();
                // created is recomputed on every open because the shortcut may have been added or
                // deleted since the item was built.
                item.created = BoostBoxUtil.createShortcut(item.category, item.name,
                        (Bitmap) null).exists();
                if (!item.created) {
                    rowItem.setTitle(getResources().getString(R.string.boost_box_creat));
                    rowItem.setClickListener(
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popup.hideAnimated();
                                    // The shortcut is built from the package names currently in
                                    // the grid, so it reflects the box's contents at the moment of
                                    // the tap.
                                    BoostBoxUtil.createShortcutWithIcons(
                                            category, item.name,
                                            AppInfo.toPackageNames(gridView.getApps()));
                                    String message = String.format(
                                            getResources().getString(
                                                    R.string.boost_box_shortcut_has_been_created),
                                            item.name);
                                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    rowItem.setTitle(getResources().getString(R.string.boost_box_created));
                    // When the shortcut already exists, the row gets only a secondary-color title
                    // and no click listener.
                    rowItem.setTextColor(getResources().getColor(R.color.secondary_textcolor));
                }
                popup.addItem(rowItem);

                RowItem rowItemDelete = new RowItem();
                rowItemDelete.setTitle(getResources().getString(R.string.delete));
                rowItemDelete.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The shortcut check runs before deleteBox, so the event records the state
                        // before deletion.
                        Statistics.trackEvent("BoostBox.info", "BoostBox.Delete",BoostBoxUtil.hasShortcut(item.category, item.name)?"shortcut":"noshortcut");
                        popup.hideAnimated();
                        BoostBoxUtil.deleteBox(category, item.name);
                        // The item is removed from the page's list, which the adapter reads
                        // directly. The empty layout is shown when the last box goes, and
                        // notifyDataSetChanged redraws the remaining rows.
                        page.boxItems.remove(item);
                        if (page.boxItems.isEmpty()) {
                            page.emptyLayout.setVisibility(VISIBLE);
                        }
                        page.adapter.notifyDataSetChanged();
                    }
                });
                popup.addItem(rowItemDelete);
                popup.show();
            }

        });

        titleEdit.setFocusListener(new FocusListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                // On losing focus, the box is renamed only if the text changed. For example,
                // "Games" edited to "Play" calls renameBox(category, "Play"), and item.name is
                // updated so later comparisons use "Play".
                if (!hasFocus) {
                    String newName = titleEdit.getText().toString();
                    if (!item.name.equals(newName)) {
                        BoostBoxUtil.renameBox(category, newName);
                        item.name = newName;
                    }
                } else {
                    // Focusing the title also leaves edit mode, so the grid's edit state and name
                    // editing are not active together.
                    if (page.editMode) {
                        page.exitEditMode();
                    }
                }
            }
        });
        gridView.setOnDeleteClickListener(deleteListener);
        gridView.setOnItemLongClickListener(longClickListener);
        // A recycled row takes the page's current edit mode, so a newly bound card matches the
        // other cards.
        gridView.setEditMode(page.editMode);
    }

    /**
     * A long press on any app puts the whole page into edit mode. Returning true consumes the
     * event, so no item click follows.
     */
    AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            page.enterEditMode();
            return true;
        }
    };

    /**
     * Each delete button carries its AppInfo as its tag.
     */
    OnClickListener deleteListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            AppInfo appInfo = (AppInfo) v.getTag();

            Statistics.trackEvent("BoostBox.info", "BoostBox.RemoveApps", "appmanager");

            // The category comes from BoostDatabase by package name, not from this row. The call
            // also receives the package names still shown in the grid.
            BoostBoxUtil.removeAppFromBox(
                    BoostDatabase.getInstance().getCategoryOfApp(appInfo.packageName),
                    appInfo.packageName,
                    AppInfo.toPackageNames(gridView.getApps()));

            // The app is removed from the grid only after the stored box has been updated.
            gridView.removeApp(appInfo);

        }
    };

}
