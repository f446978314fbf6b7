/*
 * Builds a page for choosing the apps in a boost box: a navigation bar, a row for the box name,
 * and a list whose rows each hold an added flag. Tapping a row flips that flag, and in mode 2 the
 * change is written to BoostDatabase at once. Elsewhere, saveBox writes the shortcut and every
 * added app. onShowing resets the page from its extras and starts loadItems. Leaving goes through
 * onBack or the confirm button into sendResult. A category preset by an intent is committed in
 * place. Otherwise the page pops itself with a result map. All of these steps share the items
 * list, categoryId and mode.
 */
package com.welnetra.master.boostbox;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetra.base.Asserts;
import com.welnetra.base.MainThread;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.main.FloatWidgetHandler;
import com.welnetra.master.main.controller.SceneFactory;
import com.welnetra.master.boostbox.apps.AppInfo;
import com.welnetra.master.boostbox.apps.BoostDatabase;
import com.welnetra.master.stat.Statistics;
import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.master.ui.dialog.CustomDialog;
import com.welnetra.master.ui.page.SceneViewBase;
import com.welnetra.master.ui.shape.ViewUtils;
import com.welnetra.master.ui.view.CancelableEditText;
import com.welnetra.master.ui.view.ExeclusiveFocusFrameLayout;
import com.welnetra.master.ui.view.NavigationBar;
import com.welnetra.master.ui.view.UcListView;
import com.welnetra.master.utils.KeyboardUtils;
import com.welnetra.ui.resource.ResourceDelegate;
import com.welnetra.ui.view.ProImageView;

import java.util.ArrayList;
import java.util.List;

import mobi.dlclean.boost.R;

public class BoostBoxAddPage extends SceneViewBase {

    private FrameLayout rootContainer;
    private NavigationBar navBar;
    private Button confirmButton;
    private LinearLayout headerRow;
    private ProImageView iconView;
    private CancelableEditText nameEdit;
    private View divider;
    private UcListView listView;
    /**
     * Rows shown in the list. onShowing sets this to null and detaching clears it, so every reader
     * checks for null; each row's added flag is the current selection.
     */
    List<BoostBoxAddItem> items;
    BoostBoxAddAdapter adapter;
    /**
     * Number of apps the category held when the page was shown, or 0 for a new box; commitAndReset
     * refreshes the icon only while this is below 4.
     */
    private int boxCount;
    TextView emptyView;
    /**
     * Set once an intent names a category; after that, sendResult commits in place and runs
     * FloatWidgetHandler's pending work instead of popping with a result.
     */
    private boolean hasPresetCategory;
    List<String> initialSelection;
    /**
     * Mode 1 returns the picked apps, mode 2 edits a category live, and mode 3 shows the name row
     * and asks before leaving with a selection; onShowing resets it to 2 before reading extras.
     */
    int mode = 2;
    /**
     * -1 means no category yet; saveBox replaces it with the next free category id the first time
     * it saves.
     */
    int categoryId = -1;
    boolean reloadPending = false;
    /**
     * The row is read from the view's tag, and a tap on a view without a tag does nothing; the
     * view is cast to BoostBoxAddItemView to redraw its button.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BoostBoxAddItem item = (BoostBoxAddItem) view.getTag();
            if (item != null) {
                // in mode 2 every change is written to the box right away
                if (item.added) {
                    item.added = false;
                    if (mode == 2) {
                        BoostDatabase.getInstance().removeApp(categoryId, item.packageName);
                    }
                } else {
                    item.added = true;
                    if (mode == 2) {
                        BoostDatabase.getInstance().addApp(categoryId, item.packageName);
                    }
                }
                ((BoostBoxAddItemView) view).updateAddButton(item.added);
            }
        }
    };
    LayoutInflater inflater;

    public BoostBoxAddPage(Context context) {
        super(context);
        // The launching Activity's intent is read before the layout is built, so a
        // CUSTOM_EXTRA_CATEGORY there sets mode 2 and hasPresetCategory from the start.
        Intent extras = null;
        if (context instanceof Activity) {
            extras = ((Activity) context).getIntent();
        }
        if (extras != null) {
            readIntent(extras);
        }
        this.inflater = LayoutInflater.from(context);
        setFocusableInTouchMode(true);
        buildLayout(context);
        // refreshTexts and applyColors touch the views that buildLayout creates, so they must run
        // after it.
        refreshTexts();
        applyColors();
    }

    private void buildLayout(Context context) {
        Resources resources = getResources();
        setFocusableInTouchMode(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        // The navigation bar, name row, divider and list are stacked in a vertical LinearLayout,
        // and the empty-state text sits over them in this FrameLayout.
        this.rootContainer = new ExeclusiveFocusFrameLayout(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);

        this.navBar = new NavigationBar(context);
        int titleHeight = (int) resources.getDimension(R.dimen.page_top_container_height);
        this.navBar.setLeftButtonListener(new OnClickListener() {
            public void onClick(View v) {
                // The left button takes the same path as the back key, but without the key's
                // delay.
                onBack(false);
            }
        });

        this.confirmButton = new Button(context);
        this.confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(R.dimen.boost_box_add_page_confirm_text_size));
        this.confirmButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // saveBox runs before sendResult, so the result carries the category id that
                // saveBox may have just assigned.
                KeyboardUtils.hideKeyboard(getFocusedChild());
                saveBox();
                sendResult(true);
            }
        });
        this.navBar.addRightView(this.confirmButton);

        this.headerRow = new LinearLayout(context);
        this.headerRow.setFocusableInTouchMode(true);
        this.headerRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.boost_box_add_page_item_height)));
        this.headerRow.setGravity(Gravity.CENTER_VERTICAL);
        this.headerRow.setOrientation(LinearLayout.HORIZONTAL);

        this.iconView = new ProImageView(context);
        int iconSize = getResources().getDimensionPixelSize(R.dimen.boost_box_add_page_btn_size);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        int iconMargin = resources.getDimensionPixelSize(R.dimen.boost_box_add_page_editflag_marginx);
        iconParams.leftMargin = iconMargin;
        iconParams.rightMargin = iconMargin;
        this.iconView.setLayoutParams(iconParams);

        this.nameEdit = new CancelableEditText(context);
        this.nameEdit.setSelectAllOnFocus(true);
        this.nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(R.dimen.boost_box_add_page_edittext_size));
        // Zero width with weight 1 lets the edit text take all the space left after the icon and
        // its margins; -2 is WRAP_CONTENT.
        this.nameEdit.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        this.headerRow.addView(this.iconView);
        this.headerRow.addView(this.nameEdit);

        this.divider = new View(context);
        this.listView = new UcListView(context);
        this.listView.setDividerHeight(0);
        this.listView.setDivider(null);
        this.items = new ArrayList<>();
        this.adapter = new BoostBoxAddAdapter(this);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this.itemClickListener);

        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT in these layout params.
        content.addView(this.navBar, new FrameLayout.LayoutParams(-1, titleHeight));
        content.addView(this.headerRow, new FrameLayout.LayoutParams(-1, -2));
        // Math.max keeps the divider at least 1 px tall even if the dimension resolves to 0.
        int dividerHeight = Math.max(1, resources.getDimensionPixelSize(R.dimen.boost_box_folder_divider_height));
        content.addView(this.divider, new FrameLayout.LayoutParams(-1, dividerHeight));
        content.addView(this.listView, new FrameLayout.LayoutParams(-1, -1));

        this.emptyView = new TextView(context);
        this.emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources
                .getDimensionPixelSize(R.dimen.boost_box_add_page_empty_tip_size));
        // Gravity 17 is CENTER (CENTER_HORIZONTAL 1 | CENTER_VERTICAL 16), which centres the tip
        // over the list.
        this.emptyView.setLayoutParams(new FrameLayout.LayoutParams(-2, -2, 17));
        this.emptyView.setVisibility(GONE);

        this.rootContainer.addView(content);
        this.rootContainer.addView(this.emptyView);
        addView(this.rootContainer, new FrameLayout.LayoutParams(-1, -1));
    }

    /**
     * Otherwise the page pops with a pooled map: success under 10005, categoryId under 10001 and
     * mode under 10006. For example, mode 1 with rows A (added) and B (not added) also puts a
     * one-element list holding A's AppInfo under 10002.
     */
    void sendResult(boolean success) {
        if (this.hasPresetCategory) {
            commitAndReset();
            InstanceCache.getInstance(FloatWidgetHandler.class).performPending();
            return;
        }
        PooledIntMap extra = PooledIntMap.obtain();
        extra.put(10005, Boolean.valueOf(success));
        extra.put(10001, Integer.valueOf(this.categoryId));
        extra.put(10006, Integer.valueOf(this.mode));
        // mode 1 hands the picked apps back to the caller
        if (this.mode == 1 && this.items != null) {
            List<AppInfo> apps = new ArrayList<>();
            for (BoostBoxAddItem item : this.items) {
                if (item.added) {
                    apps.add(new AppInfo(item.packageName));
                }
            }
            extra.put(10002, apps);
        }
        InstanceCache.getInstance(SceneFactory.class).popWithListener(extra);
    }

    /**
     * In any mode but 3, or with no row added, the page leaves at once with success equal to
     * whether any row is added. For example, mode 2 with two added rows gives sendResult(true)
     * without saveBox, because the click listener already wrote the changes. Only mode 3 with a
     * selection asks before leaving.
     */
    protected void onBack(boolean backPressed) {
        boolean useIcon = hasSelection();
        if (this.mode != 3 || !useIcon) {
            sendResult(useIcon);
            return;
        }
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.setMessage(getResources().getString(R.string.boost_box_addpage_question_before_exit))
                .setCancelText(getResources().getString(R.string.no).toUpperCase())
                .setConfirmText(getResources().getString(R.string.yes).toUpperCase())
                .setCancelListener(new OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        // "No" leaves without saving and reports failure.
                        sendResult(false);
                    }
                })
                .setConfirmListener(new OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        saveBox();
                        sendResult(true);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface di) {
                        // Cancelling the dialog, for example with back, only closes it, and the
                        // page stays open.
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Does nothing while items is null. An empty name falls back to defaultBoxName. The shortcut
     * entry is written under the category id with the name, and for an existing id it is written
     * again. Every added row's package is then added before the shortcut with icons is created.
     */
    final void saveBox() {
        if (this.items != null) {
            String name = this.nameEdit.getText().toString();
            if (TextUtils.isEmpty(name)) {
                name = defaultBoxName();
            }
            int newId;
            if (this.categoryId == -1) {
                // A new box takes the next category id from BoostDatabase.
                newId = BoostDatabase.getInstance().getNextCategory();
            } else {
                newId = this.categoryId;
            }
            BoostDatabase.getInstance().addShortcut(newId, name);
            // The id is stored before the app loop, so the apps and the later result both use the
            // new id.
            this.categoryId = newId;
            for (BoostBoxAddItem item : this.items) {
                if (item.added) {
                    BoostDatabase.getInstance().addApp(this.categoryId, item.packageName);
                }
            }
            BoostBoxUtil.createShortcutWithIcons(this.categoryId, name, null);
            // The first box ever created is reported once.
            if (!BoostBoxUtil.hasCreatedBox()) {
                Statistics.trackEvent("BoostBox.info", "BoostBox.Create", "appmanager");
                BoostBoxUtil.markBoxCreated();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean consumed = super.dispatchKeyEvent(event);
        // Only a BACK key-down that no child consumed reaches onBack. It runs 100 ms later on the
        // main thread, and returning true marks the key as handled.
        if (!consumed && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            MainThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onBack(true);
                }
            }, 100L);
            return true;
        }
        return consumed;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Emptying the rows on detach drops the selection, so hasSelection and saveBox see no
        // added rows afterwards.
        if (this.items != null && !this.items.isEmpty()) {
            this.items.clear();
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * The first box, when no shortcuts exist yet, gets the plain boost_box name; later boxes get
     * boost_box_unnamed. The same text serves as the name hint.
     */
    private String defaultBoxName() {
        return getResources().getString(
                BoostDatabase.getInstance().countShortcuts() == 0
                        ? R.string.boost_box : R.string.boost_box_unnamed);
    }

    public void refreshTexts() {
        Resources resources = getResources();
        this.navBar.setTitle(resources.getString(R.string.boost_box_add_title));
        // The hint is recomputed from the shortcut count on each call, so it changes once a first
        // shortcut exists.
        this.nameEdit.setHint(defaultBoxName());
        this.confirmButton.setText(R.string.done);
        this.emptyView.setText(resources.getString(R.string.boost_box_add_page_no_apps_tip));
    }

    private void applyColors() {
        Resources r = getResources();
        this.divider.setBackgroundColor(r.getColor(R.color.divider_bg));
        this.confirmButton.setBackgroundDrawable(ViewUtils.createPressedDrawableDefault());
        this.confirmButton.setTextColor(r.getColor(R.color.white));
        this.emptyView.setTextColor(r.getColor(R.color.secondary_textcolor));
        setBackgroundColor(r.getColor(R.color.white));
        ResourceDelegate themeSingleton = InstanceCache.getInstance(ThemeSingleton.class);
        this.iconView.setDrawable(themeSingleton.getDrawable(1579263637));
        // A null background removes the edit text's default background, so only the hint and text
        // colours show.
        this.nameEdit.setBackgroundDrawable(null);
        this.nameEdit.setHintTextColor(r.getColor(R.color.edit_hint));
        this.nameEdit.setTextColor(r.getColor(R.color.boost_box_manage_category_title));
    }

    public void loadItems() {
        // The pending flag is cleared before a new AppListLoader is started for this page.
        this.reloadPending = false;
        new AppListLoader(this).execute();
    }

    /**
     * Only records that a reload is needed; loadItems performs it and clears the flag.
     */
    public void markReloadPending() {
        this.reloadPending = true;
    }

    private void readIntent(Intent intent) {
        this.categoryId = intent.getIntExtra("CUSTOM_EXTRA_CATEGORY", -1);
        // A category from the intent that BoostDatabase does not yet hold is created with a
        // generated name, so later addApp and removeApp calls refer to an existing shortcut.
        if (this.categoryId != -1 && !BoostDatabase.getInstance().hasShortcut(this.categoryId)) {
            BoostDatabase.getInstance().addShortcut(this.categoryId, BoostBoxUtil.generateBoxName());
        }
        // Any category other than -1 forces mode 2 and marks the page as preset; with -1, the mode
        // and the flag keep their earlier values.
        if (this.categoryId != -1) {
            this.mode = 2;
            this.hasPresetCategory = true;
        }
    }

    @Override
    public void onShowing(boolean direction, PooledIntMap extra) {
        int visibility = VISIBLE;
        this.nameEdit.setText("");
        this.initialSelection = null;
        this.mode = 2;
        if (extra != null) {
            // An Intent under key 50 takes precedence over the other keys and goes through
            // readIntent.
            Intent intent = extra.getOrDefault(50, null);
            if (intent != null) {
                readIntent(intent);
            } else {
                this.categoryId = extra.getOrDefault(10001, Integer.valueOf(-1));
                this.mode = extra.getOrDefault(10006, Integer.valueOf(2));
                // Mode 2 edits a category in place, so it needs a real id; mode 2 with categoryId
                // -1 fails this check.
                Asserts.checkState(this.mode != 2 || this.categoryId != -1);
                this.initialSelection = extra.getOrDefault(10002, null);
            }
        }
        // For example, a category that already holds 3 apps gives boxCount 3, and a new box with
        // id -1 gives 0.
        this.boxCount = this.categoryId != -1 ? BoostDatabase.getInstance().countAppsInCategory(this.categoryId) : 0;
        // Dropping the rows before reloading keeps hasSelection, saveBox and sendResult from
        // acting on the previous showing's selection until items is set again.
        this.items = null;
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        // only mode 3 shows the name row and the confirm button
        if (this.mode == 3) {
            this.nameEdit.setText(BoostBoxUtil.generateBoxName());
        } else {
            visibility = GONE;
        }
        this.confirmButton.setVisibility(visibility);
        this.headerRow.setVisibility(visibility);
        this.divider.setVisibility(visibility);
        loadItems();
    }

    /**
     * Always marks a reload as pending and zeroes boxCount. The icon is refreshed only when the
     * rows exist, the category held fewer than 4 apps when shown, at least one row is added and
     * the shortcut exists. For example, 2 apps plus one added row refreshes the icon, while 4 apps
     * does not.
     */
    void commitAndReset() {
        markReloadPending();
        if (!(this.items == null || this.boxCount >= 4 || !hasSelection())) {
            if (BoostDatabase.getInstance().hasShortcut(this.categoryId)) {
                BoostBoxUtil.refreshShortcutIcon(this.categoryId);
            }
        }
        this.boxCount = 0;
    }

    @Override
    public void onPrepareShow(boolean direction, PooledIntMap extra) {
        commitAndReset();
    }

    /**
     * True once any row is added; false for a null or empty list.
     */
    boolean hasSelection() {
        if (this.items != null) {
            for (BoostBoxAddItem item : this.items) {
                if (item.added) {
                    return true;
                }
            }
        }
        return false;
    }
}
