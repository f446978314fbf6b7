/*
 * Runs a boost box screen: it shows one category's saved apps in a grid under an editable title,
 * launches a tapped app through a shared tracker listener, and removes apps in an edit mode.
 * onReplace reads the category from the launching intent, builds the folder view and wires the
 * grid's click listener, while onStart binds that category so the name and app list reload on
 * every start. The editMode flag is shared by the back key, the empty-area clicks, the add button
 * and the name field, and each of them leaves edit mode before doing anything else.
 */
package com.welnetra.master.boostbox;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnetra.base.AppContext;
import com.welnetra.base.Asserts;
import com.welnetra.base.app.ActivityBase;
import com.welnetra.base.app.ActivityDelegate;
import com.welnetra.base.app.ActivityLifecycle;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.boostbox.apps.AppInfo;
import com.welnetra.master.boostbox.apps.BoostDatabase;
import com.welnetra.master.boostbox.apps.BoostedAppListFile;
import com.welnetra.master.stat.Statistics;
import com.welnetra.master.main.MainActivity;
import com.welnetra.master.main.MainProcess;
import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.master.ui.shape.ViewUtils;
import com.welnetra.master.ui.view.ExeclusiveFocusFrameLayout;
import com.welnetra.ui.view.ProImageView;

import mobi.dlclean.boost.R;

public class BoostBoxController extends ActivityDelegate {
    /**
     * Box category taken from the intent extra; -1 means not yet read, and onReplace and
     * handleNewIntent reject it.
     */
    int category = -1;
    ActivityBase activity;
    BoostBoxFolderView folderView;
    boolean editMode;
    boolean enteredFromFloat;
    /**
     * One listener object is reused for every app launch; only the package name it carries changes
     * between taps.
     */
    BoostBoxAppClickListener appListener = new BoostBoxAppClickListener(this);


    public BoostBoxController(ActivityBase activity) {
        super(activity, MainProcess.class);
        this.activity = activity;
    }


    @Override
    protected void onReplace(ActivityLifecycle replaced) {
        super.onReplace(replaced);

        // Paired with Statistics.stop in onDestroy.
        Statistics.start(activity);
        folderView = new BoostBoxFolderView(this, activity);

        // The folder view is built before the category is known; its content is filled later by
        // bindCategory in onStart.
        activity.setContentView(folderView);

        Intent intent = activity.getIntent();
        category = intent.getIntExtra("CUSTOM_EXTRA_CATEGORY", -1);
        // A launch without the category extra fails here rather than showing an empty box.
        Asserts.checkState(category != -1);
        BoostBoxUtil.setRecentBox(category);

        folderView.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter must tag each item view with its AppInfo; a view without a tag fails
                // the state check.
                AppInfo app = (AppInfo) view.getTag();
                Asserts.checkState(app != null);

                // A resolved entry is cleared and dropped from the stored box for this category
                // before it is launched.
                if (app.resolved) {
                    app.resolved = false;
                    BoostBoxUtil.removeAppFromStore(category, app.packageName);
                }

                BoostedAppListFile boostBox = InstanceCache.getInstance(BoostedAppListFile.class);

                // Detaching the shared listener, changing its package and attaching it again keeps
                // one registration of appListener pointing at the most recent tap.
                boostBox.getTracker().removeListener(appListener);

                appListener.setPackageName(app.packageName);

                boostBox.getTracker().addItem(appListener);
            }
        });
        Statistics.trackEvent("BoostBox.DTEnterBox");


        int entryFrom = intent.getIntExtra("entry_from", -1);
        // Only entry_from 0 counts as a float-widget entry; a missing extra gives -1 and so is
        // false.
        enteredFromFloat = entryFrom == 0;
        if (enteredFromFloat) {
            Statistics.trackEvent("FloatWidget.EnterBox");
            // Zero enter and exit animations make the box open with no transition.
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void handleNewIntent(Intent intent) {
        int category = intent.getIntExtra("CUSTOM_EXTRA_CATEGORY", -1);
        Asserts.checkState(category != -1);

        if (category != this.category) {
            this.category = category;
            folderView.bindCategory(category);
        }

        int entryFrom = intent.getIntExtra("entry_from", -1);
        if (entryFrom == 0) {
            Statistics.trackEvent("FloatWidget.EnterBox");
        }

        Statistics.trackEvent("BoostBox.DTEnterBox");

        super.handleNewIntent(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        folderView.invalidate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Statistics.trackEvent("main.info", "session.on.start", "BoostBox");

        folderView.bindCategory(category);
    }

    @Override
    protected void onStop() {
        exitEditMode();

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Statistics.stop(activity);
        super.onDestroy();
    }


    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent msg) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (editMode) {
                exitEditMode();
            } else {
                closeBoostBox();
            }
            return true;
        }

        return super.handleKeyDown(keyCode, msg);
    }

    /**
     * Both edit-mode methods only act on a real change, so calling them again costs nothing and
     * does not refresh the grid adapter.
     */
    void enterEditMode() {
        if (!editMode) {
            editMode = true;
            folderView.gridView.setEditMode(true);
        }
    }

    void exitEditMode() {
        if (editMode) {
            editMode = false;
            folderView.gridView.setEditMode(false);
        }
    }

    /**
     * The shared app list is told the box closed before the activity finishes.
     */
    final void closeBoostBox() {
        BoostedAppListFile boostBox = InstanceCache.getInstance(BoostedAppListFile.class);
        boostBox.onBoxClosed();
        activity.finish();
    }


    /**
     * Shared by the grid's empty area and the root layout: a tap outside any app leaves edit mode,
     * or closes the box when not editing.
     */
    View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (editMode) {
                exitEditMode();
            } else {
                closeBoostBox();
            }
        }
    };

    View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the AppInfo that ItemView.bindApp stores on its delete button.
            AppInfo appInfo = (AppInfo) v.getTag();
            Statistics.trackEvent("BoostBox.info", "BoostBox.RemoveApps", "desktop");


            BoostBoxGridView gridView = folderView.gridView;
            // The stored box is updated while the grid list still holds the removed app, so the
            // package list passed here includes it; only after that is the app dropped from the
            // grid.
            BoostBoxUtil.removeAppFromBox(category, appInfo.packageName, AppInfo.toPackageNames(gridView.getApps()));
            gridView.removeApp(appInfo);

            // With no apps left, no delete buttons remain, so edit mode is left on its own.
            if (gridView.getApps().isEmpty()) {
                exitEditMode();
            }
        }
    };

    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            BoostBoxController.this.enterEditMode();
            // Returning true consumes the long press, so it is not also handled as a normal item
            // click.
            return true;
        }
    };
    /**
     * Frame layout that stacks a title bar (logo, editable box name and add button), a divider
     * line and the app grid, and forwards their clicks to the owning controller.
     */
    public static class BoostBoxFolderView extends ExeclusiveFocusFrameLayout {
        final BoostBoxController controller;

        private LinearLayout titleBar;
        BoostBoxNameEditText nameEditText;
        BoostBoxGridView gridView;

        public BoostBoxFolderView(BoostBoxController controller, Context context) {
            super(context);
            this.controller = controller;
            initViews(context);
            this.setBackgroundColor(getResources().getColor(R.color.boost_box_folder_bg));
        }

        private void initViews(Context context) {
            Resources res = getResources();

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);

            int paddingHorizontal = res.getDimensionPixelSize(R.dimen.boost_box_folder_padding_x);
            root.setPadding(paddingHorizontal, res.getDimensionPixelSize(R.dimen.boost_box_folder_padding_top), paddingHorizontal, 0);

            titleBar = new LinearLayout(context);
            // Being focusable in touch mode lets the title bar take focus in place of the name
            // field.
            titleBar.setFocusable(true);
            titleBar.setFocusableInTouchMode(true);
            titleBar.setOrientation(LinearLayout.HORIZONTAL);
            titleBar.setGravity(Gravity.CENTER_VERTICAL);
            titleBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            titleBar.setPadding(0, 0, 0, res.getDimensionPixelSize(R.dimen.boost_box_folder_title_padding_bottom));

            ProImageView logoView = new ProImageView(context);
            ThemeSingleton themeSingleton = InstanceCache.getInstance(ThemeSingleton.class);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(res.getDimensionPixelSize(R.dimen.boost_box_folder_logo_size), res.getDimensionPixelSize(R.dimen.boost_box_folder_logo_size));
            lp.rightMargin = res.getDimensionPixelSize(R.dimen.boost_box_folder_logo_margin_right);
            logoView.setLayoutParams(lp);


            nameEditText = new BoostBoxNameEditText(context);
            // Selecting all on focus lets a new name replace the old one with one edit.
            nameEditText.setSelectAllOnFocus(true);
            nameEditText.setTextColor(res.getColor(R.color.white));
            nameEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.boost_box_folder_title_size));

            nameEditText.setSingleLine();
            nameEditText.setBackgroundDrawable(null);
            // Zero width with weight 1 gives the name field all the width the logo and add button
            // leave free.
            lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            lp.topMargin = res.getDimensionPixelSize(R.dimen.boost_box_folder_title_top_margin);
            nameEditText.setLayoutParams(lp);


            ImageView addButton = new ImageView(context);
            int padding = res.getDimensionPixelSize(R.dimen.boost_box_folder_add_btn_padding);
            addButton.setPadding(padding, padding, padding, padding);
            int size = res.getDimensionPixelSize(R.dimen.boost_box_folder_add_btn_size);
            addButton.setImageDrawable(res.getDrawable(R.drawable.ic_boostbox_folder_add));
            addButton.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            addButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In edit mode the add button only leaves edit mode, the same as an empty-area
                    // tap.
                    if (controller.editMode) {
                        controller.exitEditMode();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setClassName(AppContext.getAppContext(), MainActivity.class.getName());
                        // SINGLE_TOP reuses a main screen already on top of its task instead of
                        // stacking a new one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("entry_from", 2);
                        intent.putExtra("entry_id", 119);
                        // The current category goes under the same extra key this controller reads
                        // when it is launched.
                        intent.putExtra("CUSTOM_EXTRA_CATEGORY", controller.category);
                        intent.putExtra("CUSTOM_EXTRA_FROM_SHORTCUT", true);
                        controller.activity.startActivity(intent);

                        Statistics.trackEvent("BoostBox.info", "BoostBox.EnterAddApps", "desktop");
                    }
                }
            });

            logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nameEditText.requestFocus();
                    ViewUtils.showSoftInput2(nameEditText);
                }
            });
            titleBar.addView(logoView);
            titleBar.addView(nameEditText);
            titleBar.addView(addButton);

            View dividerLine = new View(context);
            // At least one pixel high, even when the dimension resolves to zero.
            int lineHeight = Math.max(1, res.getDimensionPixelSize(R.dimen.boost_box_folder_divider_height));
            dividerLine.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight));
            dividerLine.setBackgroundColor(res.getColor(R.color.boost_box_folder_divider));


            gridView = new BoostBoxGridView(context);
            gridView.setGridItemTextColor(res.getColor(R.color.white));
            LinearLayout.LayoutParams glp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);


            gridView.setLayoutParams(glp);
            int gridPaddingTop = res.getDimensionPixelSize(R.dimen.boost_box_folder_gridview_padding_top);

            gridView.setPadding(0, gridPaddingTop, 0, 0);
            gridView.setOnDeleteClickListener(controller.deleteClickListener);
            gridView.setOnItemLongClickListener(controller.itemLongClickListener);
            gridView.setOnClickEmptyListener(controller.emptyClickListener);
            // Taps on the padding around the title and grid act like taps on the empty grid area.
            root.setOnClickListener(controller.emptyClickListener);


            root.addView(titleBar);
            root.addView(dividerLine);

            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            lp2.weight = 1;
            // These parameters replace glp: the grid gets zero height and weight 1, so it fills
            // the space left below the title bar and divider.
            root.addView(gridView, lp2);

            addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        /**
         * Shows the stored name, or the default box label when none is stored, then reloads the
         * grid for the category. The focus listener is replaced on each call, so it always refers
         * to the category bound last.
         */
        public void bindCategory(final int category) {
            String name = BoostDatabase.getInstance().getShortcutName(category);
            String nameShow = TextUtils.isEmpty(name) ? getResources().getString(R.string.boost_box) : name;
            nameEditText.setText(nameShow);
            nameEditText.setFocusListener(new FocusListener() {
                @Override
                public void onFocusChanged(boolean hasFocus) {
                    if (!hasFocus) {
                        // store the edited name when the field loses focus
                        String oldName = BoostDatabase.getInstance().getShortcutName(category);
                        String newName = nameEditText.getText().toString();

                        // A rename is written only when a stored name exists and the text differs from it.
                        if (!TextUtils.isEmpty(oldName) && !oldName.equals(newName))
                            BoostBoxUtil.renameBox(category, newName);
                    } else {
                        // Focusing the name field to edit it ends delete mode.
                        controller.exitEditMode();
                    }
                }
            });
            gridView.loadApps(category);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }
    }
}
