/*
 * Lays out equal-width tabs in a horizontal row inside a vertical root with a translucent page
 * background. When more than one tab exists at attach time, a thin cursor strip is added under the
 * row. Each tab view is tagged with its index; a click reports the tab to the listener and then
 * moves the cursor to that index through a lazily built animator set.
 */
package com.welnetra.master.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welnetra.base.Asserts;
import com.welnetra.ui.drawable.shape.RoundRectShape2;
import com.welnetra.ui.flux.animation2.AnimatorSet;
import com.welnetra.ui.flux.easing.DpUtils;
import com.welnetra.ui.units.Dimens;

import java.util.ArrayList;

import mobi.dlclean.boost.R;

public class TabView extends FrameLayout  {

    /**
     * At least one pixel, used as the root's bottom padding under the cursor.
     */
    private static final int BOTTOM_PADDING = Math.max(Dimens.dpToPx(1), 1);

    private static final int CURSOR_HEIGHT = Dimens.dpToPx(1.5f);

    Context context;

    private LinearLayout root, tabRow;

    ArrayList<ViewPosition> tabs = new ArrayList<ViewPosition>();

    private View cursorView;

    AnimatorSet cursorAnimator;

    /**
     * The listener is told before selectedIndex changes, and even when the already selected tab is
     * clicked again.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int tabIndex = (Integer) v.getTag();
            if (listener != null) {
                listener.onSelect(tabs.get(tabIndex));
            }
            selectTab(tabIndex);
        }
    };

    /**
     * -1 means nothing is selected yet, so the first click on any index moves the cursor.
     */
    private int selectedIndex = -1;

    ItemSelectListener listener;

    public TabView(Context context) {
        super(context);
        this.context = context;
        initViews();
        applyBackground();
    }

    private void initViews() {
        Resources res = context.getResources();
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        /* 根布局底部空隙为一个像素 */
        root.setPadding(0, 0, 0, BOTTOM_PADDING);
        /* 加载布局 */
        tabRow = new LinearLayout(context);
        tabRow.setOrientation(LinearLayout.HORIZONTAL);
        int padding = Dimens.dpToPx(5);
        tabRow.setPadding(0, padding, 0, padding);
        root.addView(tabRow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void applyBackground() {
        int bgColor = getResources().getColor(R.color.page_background);
        // The mask lowers an alpha of 0xFF to 0xEF and keeps the RGB bits, making an opaque color
        // slightly see-through.
        bgColor &= 0xefffffff;
        root.setBackgroundColor(bgColor);
    }

    public void addTab(ViewPosition positionModel) {
        Asserts.checkState(positionModel != null && positionModel.view != null);
        tabs.add(positionModel);
        // Width 0 with weight 1 gives every tab an equal share of the row.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        tabRow.addView(positionModel.view, layoutParams);
        // The index equals the list position, which the click listener reads back from the tag.
        int tab = tabs.size() - 1;
        positionModel.view.setTag(tab);
        positionModel.view.setOnClickListener(tabClickListener);
    }

    private void selectTab(int tab) {
        // Needs the cursor created in onAttachedToWindow, and single-tab views never move it. The
        // fallback is cursor width times index, so 360 px and tab 2 give 720.
        if (tabs.size() > 1 && tab != selectedIndex) {
            if (cursorAnimator == null) {
                cursorAnimator = AnimatorSet.createFor(1, cursorView)
                        .setDuration(0)
                        .setFrom(DpUtils.createDamping(0.15f))
                        .setOrder(200);
            }
            cursorAnimator.setDefaults().setFallback(cursorView.getWidth() * tab).reset();
            selectedIndex = tab;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Resources res = context.getResources();
        // Created only once, and only if more than one tab exists at attach; tabs added later do
        // not resize it. Its width splits the screen width evenly, so 1080 px over 3 tabs gives
        // 360.
        if (tabs.size() > 1 && cursorView == null) {
            cursorView = new View(context);
            root.addView(cursorView, new LinearLayout.LayoutParams(
                    res.getDisplayMetrics().widthPixels / tabs.size(), CURSOR_HEIGHT));
            RoundRectShape2 drawable = new RoundRectShape2();
            drawable.setCornerRadii(1, 1);
            drawable.setFillColor(res.getColor(R.color.storage_page_cursor));
            cursorView.setBackgroundDrawable(drawable);
            root.setPadding(0, 0, 0, BOTTOM_PADDING);
        }
    }

    public void setListener(ItemSelectListener l) {
        listener = l;
    }
}
