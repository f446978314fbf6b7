/*
 * Page that lists the user's boost boxes from the box database, or an empty state with guide text
 * when there are none. It builds all views in code, with a floating drag layer button that pushes
 * a scene to create a box. When shown it loads the boxes and registers an app-state listener. That
 * listener watches database events only while the app is in one state and reloads once it leaves
 * it if data changed. When it is returned to with a box id, the page shows a shortcut preview once
 * or a toast. Edit mode is turned on and off through enterEditMode and exitEditMode, and the back
 * key leaves it.
 */
package com.welnetra.master.boostbox;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnetra.base.AppContext;
import com.welnetra.base.app.App;
import com.welnetra.base.app.StateListener;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.Listener;
import com.welnetra.master.boostbox.apps.AppInfo;
import com.welnetra.master.boostbox.apps.BoostDatabase;
import com.welnetra.master.boostbox.apps.Shortcut;
import com.welnetra.master.boostbox.apps.ShortcutFactory;
import com.welnetra.master.main.FloatWidgetHandler;
import com.welnetra.master.main.MainScene;
import com.welnetra.master.main.controller.SceneFactory;
import com.welnetra.master.stat.Statistics;
import com.welnetra.master.ui.page.SceneViewBase;
import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.master.ui.view.BootsButtonDragLayer;
import com.welnetra.master.ui.view.DismissablePopup;
import com.welnetra.master.ui.view.ExeclusiveFocusFrameLayout;
import com.welnetra.master.ui.view.NavigationBar;
import com.welnetra.master.ui.view.OperateButton;
import com.welnetra.master.ui.view.UcListView;
import com.welnetra.master.utils.KeyboardUtils;
import com.welnetra.ui.flux.animation2.AnimatorSet;
import com.welnetra.ui.flux.easing.DpUtils;
import com.welnetra.ui.resource.ResourceDelegate;
import com.welnetra.ui.vector.VectorDrawable;
import com.welnetra.ui.view.ProImageView;

import java.util.List;

import mobi.dlclean.boost.R;

/**
 * 桌面快速开启箱管理页面
 *
 */
public class BoostBoxManagePage extends SceneViewBase {

    private NavigationBar navigationBar;
    private LinearLayout contentLayout;
    private ProImageView helpButton;
    /**
     * Fast box list
     */
    private UcListView appList;
    /**
     * Reads this page's boxItems and editMode when building rows.
     */
    BoostBoxAdapter adapter;

    /**
     * Content layout for empty state
     */
    LinearLayout emptyLayout;
    /**
     * Text view of empty tip left
     */
    private TextView emptyTipTextLeft;
    /**
     * Button to add new folder
     */
    private OperateButton addButton;
    /**
     * Text view of empty tip right
     */
    private TextView emptyTipTextRight;
    /**
     * Text view of the open guide tip
     */
    private TextView openGuideText;
    /**
     * Drag layer holding the "Create folder" button
     */
    private BootsButtonDragLayer dragLayer;
    /**
     * Flag about edit mode
     */
    boolean editMode;

    /**
     * List of created shortcuts
     */
    List<Shortcut> boxItems;

    /**
     * Whether shortcut can be created
     */
    private boolean canCreateShortcut;

    /**
     * Whether app items have changed
     */
    boolean dataChangedWhileHidden = false;
    /**
     * Database event types 3 and 4 only set a flag. The reload is put off until appStateListener
     * sees the state change that removes this listener.
     */
    Listener<Object, PooledIntMap> dataListener = new Listener<Object, PooledIntMap>() {
        @Override
        public void onEvent(Object object, int type, PooledIntMap context) {
            switch (type) {
                case 3:
                case 4:
                    dataChangedWhileHidden = true;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Listen to app state
     */
    private StateListener appStateListener = new StateListener() {
        // Keeps the listener from being added twice or removed when it was never added.
        boolean active = false;

        @Override
        public void onStateChanged(int state) {
            // State 5 starts listening to the database. State 2 stops it and runs at most one
            // reload for all the changes gathered in between.
            if (!active && state == 5) {
                BoostDatabase.getInstance().getEvents().addListener(dataListener);
                active = true;
            } else if (active && state == 2) {
                BoostDatabase.getInstance().getEvents().removeListener(dataListener);
                if (dataChangedWhileHidden) {
                    loadBoxes();
                    dataChangedWhileHidden = false;
                }
                active = false;
            }
        }
    };

    public BoostBoxManagePage(Context context) {
        super(context);
        // Views must exist before updateTexts and updateColors, which write into them.
        initViews(context);
        updateTexts();
        updateColors();
    }

    private void initViews(Context context) {
        ExeclusiveFocusFrameLayout container = new ExeclusiveFocusFrameLayout(context);
        navigationBar = new NavigationBar(context);
        int topHeight = (int) context.getResources().getDimension(R.dimen.page_top_container_height);
        navigationBar.setLayoutParams(new LinearLayout.LayoutParams(-1, topHeight));
        navigationBar.setLeftButtonListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the float widget handler has nothing pending to perform, the left button pops
                // this scene.
                if (!InstanceCache.getInstance(FloatWidgetHandler.class).performPending()) {
                    InstanceCache.getInstance(SceneFactory.class).pop();
                }
            }
        });
        Resources res = getResources();
        helpButton = new ProImageView(context);
        int helpSize = res.getDimensionPixelSize(R.dimen.boost_box_help_btn_size);
        int helpPadding = res.getDimensionPixelSize(R.dimen.boost_box_btn_padding);
        helpButton.setPadding(helpPadding, helpPadding, helpPadding, helpPadding);
        LinearLayout.LayoutParams helpParams = new LinearLayout.LayoutParams(helpSize, helpSize);
        helpParams.rightMargin = res.getDimensionPixelSize(R.dimen.boost_box_help_btn_right_margin);
        helpButton.setLayoutParams(helpParams);
        helpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpPopup();
            }
        });
        navigationBar.addRightView(helpButton);


        int listPadding = res.getDimensionPixelSize(R.dimen.boost_box_manage_category_padding);
        appList = new UcListView(context);
        appList.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        appList.setPadding(listPadding, listPadding, listPadding, listPadding);
        // A transparent divider as tall as the list padding leaves a gap between rows equal to the
        // outer padding.
        appList.setDivider(new ColorDrawable(res.getColor(android.R.color.transparent)));
        appList.setDividerHeight(listPadding);
        adapter = new BoostBoxAdapter(this);
        appList.setAdapter(adapter);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(navigationBar);
        contentLayout.addView(appList);
        // emptyLayout
        emptyLayout = new LinearLayout(context);
        emptyLayout.setOrientation(LinearLayout.VERTICAL);
        emptyLayout.setVisibility(View.GONE);
        emptyLayout.setGravity(Gravity.CENTER);
        int paddingX = res.getDimensionPixelSize(R.dimen.boost_box_manage_empty_tip_padding_x);
        emptyLayout.setPadding(paddingX, 0, paddingX, 0);

        ImageView emptyImage = new ImageView(context);
        Drawable emptyImageDrawable = res.getDrawable(R.drawable.boostbox_empty);
        emptyImage.setImageDrawable(emptyImageDrawable);
        LinearLayout.LayoutParams emptyImageParams = new LinearLayout.LayoutParams(-2, -2);
        // Each side margin is 13 percent of the screen width. On a 1080 px wide screen that is
        // (int) 140.4, or 140 px.
        emptyImageParams.leftMargin = emptyImageParams.rightMargin = (int) (res.getDisplayMetrics().widthPixels * 0.13f);
        emptyImage.setLayoutParams(emptyImageParams);

        int textSize = res.getDimensionPixelSize(R.dimen.boost_box_manage_empty_tip_text_size);
        openGuideText = new TextView(context);
        openGuideText.setGravity(Gravity.CENTER);
        openGuideText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        LinearLayout composeLayout = new LinearLayout(context);
        composeLayout.setOrientation(LinearLayout.HORIZONTAL);
        composeLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams composeParams = new LinearLayout.LayoutParams(-1, -2);
        composeParams.topMargin = res.getDimensionPixelSize(R.dimen.boost_box_manage_empty_compose_top_margin);
        composeLayout.setLayoutParams(composeParams);
        emptyTipTextLeft = new TextView(context);
        emptyTipTextLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        addButton = new OperateButton(context);
        addButton.setForegroundDrawable(res.getDrawable(R.drawable.ic_boostbox_folder_add));

        emptyTipTextRight = new TextView(context);
        emptyTipTextRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        int imageSize = res.getDimensionPixelSize(R.dimen.boost_box_manage_empty_tip_image_size);
        composeLayout.addView(emptyTipTextLeft);
        composeLayout.addView(addButton, new FrameLayout.LayoutParams(imageSize, imageSize));
        composeLayout.addView(emptyTipTextRight);

        emptyLayout.addView(emptyImage);
        emptyLayout.addView(openGuideText);
        emptyLayout.addView(composeLayout);

        // emptyLayout is added before contentLayout, so the list layer is drawn above the empty
        // state. The drag layer is added last and sits on top of both.
        container.addView(emptyLayout, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        container.addView(contentLayout, new FrameLayout.LayoutParams(-1, -1));

        dragLayer = new BootsButtonDragLayer(context);
        dragLayer.getButton().setForegroundDrawable(res.getDrawable(R.drawable.ic_boostbox_folder_add));
        container.addView(dragLayer, new FrameLayout.LayoutParams(-1, -1));
        dragLayer.getButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Statistics.trackEvent("BoostBox.info", "BoostBox.BoxManagerPage", "CreateBox");
                PooledIntMap map = PooledIntMap.obtain();
                // The value 3 stored under key 10006 travels with the pushed scene. onHiding
                // checks for it on return to choose between the shortcut preview and the toast.
                map.put(10006, 3);
                InstanceCache.getInstance(SceneFactory.class)
                        .pushWithListener(InstanceCache.getInstance(MainScene.class), 119, map);
            }
        });

        addView(container, new FrameLayout.LayoutParams(-1, -1));
    }

    /**
     * Load all fast box items
     */
    void loadBoxes() {
        // Each category read from the database becomes a BoostBoxAppItem tied to this page.
        boxItems = BoostDatabase.getInstance().getShortcuts(new ShortcutFactory() {
            @Override
            public Shortcut create(int category, String categoryName) {
                return new BoostBoxAppItem(BoostBoxManagePage.this, category, categoryName);
            }
        });
        adapter.notifyDataSetChanged();
        boolean isEmpty = boxItems.isEmpty();
        // The empty state shows only when the database returns no shortcuts.
        emptyLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * Update texts content
     */
    public void updateTexts() {
        Resources res = getResources();
        navigationBar.setTitle(res.getString(R.string.boost_box));
        openGuideText.setText(res.getString(R.string.boost_box_manage_tip_open_guide));
        emptyTipTextLeft.setText(res.getText(R.string.boost_box_manage_empty_tip1));
        emptyTipTextRight.setText(res.getText(R.string.boost_box_manage_empty_tip2));
    }

    /**
     * Update color of related views
     */
    public void updateColors() {
        Resources res = getResources();
        openGuideText.setTextColor(res.getColor(R.color.boost_box_manage_empty_tip_txt_color));
        emptyTipTextLeft.setTextColor(res.getColor(R.color.boost_box_manage_empty_tip_txt_color));
        emptyTipTextRight.setTextColor(res.getColor(R.color.boost_box_manage_empty_tip_txt_color));
        navigationBar.setBackgroundColor(getResources().getColor(R.color.page_background_red));
        setBackgroundColor(res.getColor(R.color.boostbox_manage_page_bg));
        ResourceDelegate res2 = InstanceCache.getInstance(ThemeSingleton.class);
        // Both the icon and its tint list come from the theme delegate, so the help icon follows
        // the current theme.
        helpButton.setIcon(((VectorDrawable) res2.getDrawable(1381608211))
                .setTintColorList(res2.getColorStateList(1532164936)));
    }

    /**
     * Display the help popup below the help button
     */
    final void showHelpPopup() {
        Resources res = getResources();
        TextView popContent = new TextView(getContext());
        popContent.setBackgroundDrawable(res.getDrawable(R.drawable.ic_popup_bg));
        String mainTip = res.getString(R.string.boost_box_manage_tip_brief);
        String otherTips = mainTip + "\n\n" +
                res.getString(R.string.boost_box_manage_tip1) + "\n" +
                res.getString(R.string.boost_box_manage_tip2) + "\n" +
                res.getString(R.string.boost_box_manage_tip3) + "\n" +
                res.getString(R.string.boost_box_manage_tip_summary);
        SpannableString boldMainTip = new SpannableString(otherTips);
        // Only the first mainTip.length() characters are bold. With a 12-character brief,
        // characters 0 to 11 are bold and the tips after the blank line are not.
        boldMainTip.setSpan(new StyleSpan(Typeface.BOLD), 0, mainTip.length(), 0);
        popContent.setText(boldMainTip);
        popContent.setTextColor(res.getColor(R.color.popup_tip_text_color));
        popContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                res.getDimensionPixelSize(R.dimen.boost_box_manage_tip_text_size));
        DismissablePopup dismissablePopup = new DismissablePopup(getContext());
        dismissablePopup.setContentView(popContent);
        dismissablePopup.showAsDropDown(helpButton);
        Statistics.trackEvent("BoostBox.info", "BoostBox.BoxManagerPage", "Help");
    }

    @Override
    public void onShowing(boolean fromBackStep, PooledIntMap context) {
        if (!fromBackStep) {
            // On a back step the earlier decision is kept, so a preview that was already shown is
            // not offered again.
            canCreateShortcut = BoostBoxUtil.shouldPromptShortcut();
        }
        editMode = false;
        boolean isLoad = true;
        if (context != null) {
            // Key 10005 defaults to true here, so boxes reload unless the caller passes false.
            isLoad = context.getOrDefault(10005, true);
        }
        if (isLoad) {
            loadBoxes();
        }

        dragLayer.applyMargins();
        // This pairs with the unregister in onPrepareShow.
        App.stateRegistry.getObservable().register(appStateListener);
    }

    @Override
    public void onHiding(boolean onBackStep, PooledIntMap context) {
        // When the page is left forward rather than by a back step, the new-feature flag is
        // cleared and the button animation is reset.
        if (!onBackStep) {
            Statistics.trackEvent("BoostBox.APEnterBox");

            BoostBoxUtil.setNewFeatureShown(false);
            AnimatorSet.createFor(9, new Object[]{dragLayer.getButton().getForegroundView()})
                    .setFallback(180f).setOrder(250)
                    .setInterpolator(DpUtils.of(0.5f)).setDuration(1)
                    .reset();
        } else if (context != null) {
            int boxId = context.getOrDefault(10001, -1);
            // Nothing more is done without a box id under key 10001.
            if (boxId == -1) {
                return;
            }
            // Here key 10005 defaults to false, unlike in onShowing. The preview needs the caller
            // to set it, the create marker 3 under 10006, and a prompt that is still allowed.
            if (canCreateShortcut && context.getOrDefault(10005, false) &&
                    context.getOrDefault(10006, -1) == 3) {
                String category = BoostDatabase.getInstance().getShortcutName(boxId);
                showShortcutPreview(BoostBoxUtil.createIconBitmap(
                        AppInfo.toPackageNames(BoostDatabase.getInstance().getAppsInCategoryLimited(
                                boxId, 4))), category);
                // Clearing the flag limits the preview to one per fresh showing of the page, and
                // the shared prompt count is raised.
                canCreateShortcut = false;
                BoostBoxUtil.incrementShortcutPrompt();
                Statistics.trackEvent("BoostBox.APCreate");
            } else {
                // When the preview is not shown but a box was just created, a toast names the box
                // instead.
                if (context.getOrDefault(10006, -1) == 3) {
                    String name = BoostDatabase.getInstance().getShortcutName(boxId);
                    name = String.format(getResources().getString(R.string.boost_box_shortcut_has_been_created), name);
                    Toast.makeText(AppContext.getAppContext(), name, Toast.LENGTH_SHORT).show();
                    Statistics.trackEvent("BoostBox.APCreate");
                }
            }
        }
    }

    @Override
    public void onPrepareShow(boolean fromBackStep, PooledIntMap context) {
        // Removes the listener registered in onShowing and drops edit mode and focus before the
        // page is shown again.
        App.stateRegistry.getObservable().unregister(appStateListener);
        if (editMode) {
            editMode = false;
            setFocusableInTouchMode(false);
        }
        // The keyboard is hidden for whichever view holds focus, so a name being edited does not
        // leave it open.
        KeyboardUtils.hideKeyboard(findFocus());
    }

    /**
     * Show a dialog previewing the created shortcut
     */
    private void showShortcutPreview(Bitmap bitmap, String shortcutName) {
        BoostBoxDialog dialog = new BoostBoxDialog(getContext());
        dialog.showCreated(bitmap, shortcutName);
        dialog.show();
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        boolean consumed = false;
        // Only the key-down event is used. The matching key-up still goes to super, and outside
        // edit mode back behaves as usual.
        if (editMode && keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            exitEditMode();
            consumed = true;
        }
        return consumed ? consumed : super.dispatchKeyEventPreIme(keyEvent);
    }

    /**
     * Enter "Edit" mode
     */
    void enterEditMode() {
        // The check makes repeat calls do nothing. Touch focus is turned on while editing, and the
        // refresh redraws rows in the new mode.
        if (!editMode) {
            editMode = true;
            setFocusableInTouchMode(true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Exit "Edit" mode
     */
    void exitEditMode() {
        // This mirrors enterEditMode, and calling it outside edit mode does nothing.
        if (editMode) {
            editMode = false;
            setFocusableInTouchMode(false);
            adapter.notifyDataSetChanged();
        }
    }
}
