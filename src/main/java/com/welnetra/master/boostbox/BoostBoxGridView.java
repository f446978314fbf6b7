/*
 * Grid of app entries for one boost box, with one ItemView per app showing icon, label, an
 * optional status dot and a delete badge in edit mode. The owning screen gives the app list
 * through loadApps or setApps and toggles edit mode, and each setter that changes state notifies
 * the adapter so the visible items are rebuilt. Each item subscribes to the shared app list
 * tracker while it is attached and bound, and shows or hides its dot from the cached hidden-app
 * map. Touches that start and end outside every item are reported through the empty-click
 * listener.
 */
package com.welnetra.master.boostbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetra.base.Asserts;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.Subscriber;
import com.welnetra.master.boostbox.apps.AppCache;
import com.welnetra.master.boostbox.apps.AppInfo;
import com.welnetra.master.boostbox.apps.BoostedAppListFile;
import com.welnetra.master.ui.view.ClickDarkenLinearLayout;
import com.welnetra.ui.drawable.shape.CircleShape;

import java.util.List;

import mobi.dlclean.boost.R;

public class BoostBoxGridView extends GridView {

    /**
     * The adapter reads apps, editMode, hasAddButton and gridItemTextColor from this view, so
     * every change to them must be followed by notifyDataSetChanged.
     */
    private  BoostBoxGridAdapter adapter;

    /**
     * Null until loadApps or setApps runs; getApps hands out this same list, and removeApp changes
     * it in place.
     */
    List<AppInfo> apps;

    View.OnClickListener onDeleteClickListener;

    boolean hasAddButton;
    boolean editMode;
    /**
     * Must be set before items are bound, since bindApp and onAttachedToWindow only subscribe
     * items when it is true.
     */
    boolean showPrefixDot = true;
    int gridItemTextColor = Color.WHITE;

    public BoostBoxGridView(Context context) {
        super(context);
        init();
    }

    public BoostBoxGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BoostBoxGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        // The default text color comes from the theme resource; the folder view replaces it with
        // white.
        gridItemTextColor = getResources().getColor(R.color.primary_textcolor);
        setNumColumns(4);
        setGravity(Gravity.CENTER);
        // With STRETCH_COLUMN_WIDTH the four columns grow past this width to fill the grid, and
        // the spare space goes to the columns instead of gaps.
        setColumnWidth(getResources().getDimensionPixelSize(R.dimen.boost_box_item_width));
        setStretchMode(STRETCH_COLUMN_WIDTH);
        // A fully transparent selector hides the press highlight, because ItemView shows its own
        // darkening on the icon.
        setSelector(new ColorDrawable(0));
        setHorizontalSpacing(0);
        setVerticalScrollBarEnabled(false);
        adapter = new BoostBoxGridAdapter(this);
        setAdapter(adapter);
    }

    public void setHasAddButton(boolean hasAddButton) {
        if (this.hasAddButton != hasAddButton) {
            this.hasAddButton = hasAddButton;
            adapter.notifyDataSetChanged();
        }
    }

    public void loadApps(int category) {
        apps = BoostBoxUtil.getBoxEntries(category);
        adapter.notifyDataSetChanged();
    }

    public final List<AppInfo> getApps() {
        return apps;
    }

    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
        adapter.notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        if (this.editMode != editMode) {
            this.editMode = editMode;
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnDeleteClickListener(View.OnClickListener l) {
        onDeleteClickListener = l;
    }

    public void removeApp(AppInfo app) {
        // Calling this before any list is loaded fails the state check.
        Asserts.checkState(apps != null);
        apps.remove(app);
        adapter.notifyDataSetChanged();
    }


    public void setGridItemTextColor(int color) {
        if (gridItemTextColor != color) {
            gridItemTextColor = color;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * One grid cell: an icon frame with a delete badge on top of a row holding an optional dot and
     * a one-line label.
     */
    public static class ItemView extends ClickDarkenLinearLayout {
        final BoostBoxGridView gridView;
        ImageView icon;
        ImageView deleteButton;
        TextView label;
        ImageView prefixDot;
        String appKey;


        public ItemView(BoostBoxGridView gridView, Context context) {
            super(context);
            this.gridView = gridView;
            initViews(context);
        }

        private void initViews(Context context) {
            Resources res = getResources();
            setOrientation(LinearLayout.VERTICAL);
            setPadding(0, 0, 0, res.getDimensionPixelSize(R.dimen.boost_box_item_vertical_margin));
            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

            int iconSize = getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);

            int deleteButtonSize = res.getDimensionPixelSize(R.dimen.boost_box_grid_item_delete_size);

            FrameLayout iconLayout = new FrameLayout(context);
            // The frame is one badge wider and half a badge taller than the icon; with a 48 px
            // icon and a 20 px badge it is 68 by 58 px, and since the icon sits at the bottom
            // center, the top-right badge overlaps its corner.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize + deleteButtonSize, iconSize + deleteButtonSize / 2);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            iconLayout.setLayoutParams(lp);

            icon = new ImageView(context);
            FrameLayout.LayoutParams lpIcon = new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            icon.setLayoutParams(lpIcon);

            // Presses darken only the icon, not the whole cell.
            setDarkenView(icon);


            deleteButton = new ImageView(context);
            deleteButton.setImageDrawable(res.getDrawable(R.drawable.ic_remove));
            deleteButton.setVisibility(GONE);
            FrameLayout.LayoutParams lpd = new FrameLayout.LayoutParams(deleteButtonSize, deleteButtonSize, Gravity.TOP | Gravity.RIGHT);
            lpd.topMargin = res.getDimensionPixelSize(R.dimen.boost_box_grid_item_delete_margin_top);
            lpd.rightMargin = res.getDimensionPixelSize(R.dimen.boost_box_grid_item_delete_margin_right);


            deleteButton.setLayoutParams(lpd);

            iconLayout.addView(icon);
            iconLayout.addView(deleteButton);

            LinearLayout labelLayout = new LinearLayout(context);
            labelLayout.setOrientation(HORIZONTAL);
            LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpl.gravity = Gravity.CENTER;
            labelLayout.setLayoutParams(lpl);


            prefixDot = new ImageView(context);
            int sizeDot = res.getDimensionPixelSize(R.dimen.boost_box_grid_item_dot_size);
            LinearLayout.LayoutParams lpDot = new LinearLayout.LayoutParams(sizeDot,sizeDot);
            lpDot.gravity = Gravity.CENTER_VERTICAL;
            // One dimension sets both the right and top margins of the dot.
            lpDot.rightMargin = lpDot.topMargin = res.getDimensionPixelSize(R.dimen.boost_box_grid_item_dot_right_margin);
            prefixDot.setLayoutParams(lpDot);
            CircleShape dotShape = new CircleShape();
            dotShape.setFillColor(res.getColor(R.color.boostbox_prefix_dot));
            prefixDot.setImageDrawable(dotShape);
            prefixDot.setVisibility(GONE);

            label = new TextView(context);
            label.setSingleLine();
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llp.topMargin = res.getDimensionPixelSize(R.dimen.boost_box_grid_item_text_margin_top);
            label.setGravity(Gravity.CENTER_HORIZONTAL);
            label.setEllipsize(TextUtils.TruncateAt.END);
            label.setLayoutParams(llp);
            labelLayout.addView(prefixDot);
            labelLayout.addView(label);

            this.addView(iconLayout);
            this.addView(labelLayout);

        }

        public void setEditMode(boolean editMode) {
            // The visibility is changed only when it differs from what editMode needs, so a
            // repeated call does nothing.
            int visibility = deleteButton.getVisibility();
            if (visibility == GONE && editMode) {
                deleteButton.setVisibility(VISIBLE);
            } else if (visibility == VISIBLE && !editMode) {
                deleteButton.setVisibility(GONE);
            }
        }

        void bindApp(AppInfo app) {
            // Details must load before the label and icon are read.
            app.loadDetails();
            setAppInfo(app.label, app.icon);
            // The delete click handler gets the app back from this tag.
            deleteButton.setTag(app);
            appKey = app.packageName;
            if (gridView.showPrefixDot){
                // Set before the subscription so the status listener looks up this app's package.
                listenForStatus();
            }
        }

        private void listenForStatus() {
            BoostedAppListFile instance = InstanceCache.getInstance(BoostedAppListFile.class);
            // Removing before adding keeps a rebound or re-attached item from adding the same
            // listener twice.
            instance.getTracker().removeListener(appStatusListener);
            instance.getTracker().addItem(appStatusListener);
        }

        void setAppInfo(String label, Drawable icon) {
            this.icon.setImageDrawable(icon);
            this.label.setText(label);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // appKey is only set once bindApp has run, so an item that has never been bound does
            // not subscribe.
            if (gridView.showPrefixDot && appKey != null) {
                listenForStatus();
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            // A detached item stops getting tracker events until it is attached again.
            BoostedAppListFile instance = InstanceCache.getInstance(BoostedAppListFile.class);
            instance.getTracker().removeListener(appStatusListener);
            super.onDetachedFromWindow();
        }

        private Subscriber appStatusListener = new Subscriber() {
            @Override
            public void onEvent() {
                BoostedAppListFile instance = InstanceCache.getInstance(BoostedAppListFile.class);
                // With no list instance or no app cache the dot keeps its current visibility.
                if (instance != null && instance.getAppCache() != null){
                    Boolean hiddenApp = ((AppCache) instance.getAppCache()).appHashMap().get(appKey);
                    // Only an explicit true hides the dot; a package missing from the map or
                    // mapped to false shows it.
                    if (hiddenApp != null && hiddenApp){
                        prefixDot.setVisibility(GONE);
                    }else {
                        prefixDot.setVisibility(VISIBLE);
                    }
                }

            }
        };
    }

    public void setOnClickEmptyListener(View.OnClickListener l) {
        this.onClickEmptyListener = l;
    }

    /**
     * Set on a touch-down outside every item and cleared on the matching up, so only a press and
     * release both outside count.
     */
    private boolean touchStartedOutside;
    private int[] locationOnScreen = new int[2];


    private OnClickListener onClickEmptyListener;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // with wrap_content height, measure all rows so the grid does not scroll
        heightMeasureSpec = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT ? MeasureSpec.makeMeasureSpec((1 << 29) - 1, MeasureSpec.AT_MOST) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Adds the bottom margin of an item, the platform icon size and the label's top margin; for
     * example 8 + 48 + 4 gives 60 px.
     */
    public int getItemExactlyHeight() {
        Resources res = getResources();
        int height = res.getDimensionPixelSize(R.dimen.boost_box_item_vertical_margin);
        height += getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        height += res.getDimensionPixelSize(R.dimen.boost_box_grid_item_text_margin_top);
        return height;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // a press and release both outside any item counts as a click on the empty area
        if (onClickEmptyListener != null) {
            this.getLocationOnScreen(locationOnScreen);
            // Raw screen coordinates minus the grid's position on screen give a point in grid
            // coordinates, which pointToPosition expects.
            int touchX = (int) ev.getRawX() - locationOnScreen[0];
            int touchY = (int) ev.getRawY() - locationOnScreen[1];

            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                touchStartedOutside = false;
                int position = pointToPosition(touchX, touchY);
                // A negative position means the press fell in no item, for example below the last
                // row.
                if (position < 0) {
                    touchStartedOutside = true;
                    return super.onTouchEvent(ev);
                }
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                if (touchStartedOutside) {
                    int position = pointToPosition(touchX, touchY);
                    // The release must also fall outside every item; a release over an item does
                    // not trigger the empty click.
                    if (position < 0) {
                        touchStartedOutside = false;
                        onClickEmptyListener.onClick(this);
                    }
                }
            }

        }
        // Every event still goes to the normal GridView handling, so item clicks and long clicks
        // work as usual.
        return super.onTouchEvent(ev);
    }

    public void setShowPrefixDot(boolean showPrefixDot) {
        this.showPrefixDot = showPrefixDot;
    }
}
