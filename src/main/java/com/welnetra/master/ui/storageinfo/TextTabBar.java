/*
 * Horizontal bar of text tabs with a thin cursor strip under the selected one. addTab appends
 * labels in order and wires each click to onTabClicked with the tab's position and the caller's
 * id. selectTab recolors the labels and moves the cursor animation to that position. onMeasure
 * splits the width evenly among the tabs and sizes the text from the bar height. It also sizes the
 * cursor to the widest label and stores the per-tab width that selectTab uses for the cursor's
 * target offset.
 */
package com.welnetra.master.ui.storageinfo;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnetra.ui.drawable.shape.RoundRectShape2;
import com.welnetra.ui.flux.animation2.AnimatorSet;
import com.welnetra.ui.flux.easing.DpUtils;
import com.welnetra.ui.units.Dimens;
import com.welnetra.ui.units.Layouts;

import java.util.ArrayList;

import mobi.dlclean.boost.R;

public class TextTabBar extends FrameLayout {
    private int tabTextWidth;
    private int tabWidth;
    AnimatorSet animator;
    private View cursorView;
    private ArrayList<TextView> tabViews;
    private TabSelectListener tabListener;
    /**
     * Position in tabViews of the highlighted tab; it starts at 0, so the first tab added is shown
     * as selected.
     */
    private int selectedIndex;
    private View.OnClickListener emptyClickListener;

    public TextTabBar(Context context) {
        super(context);
        this.tabViews = new ArrayList<TextView>();
        this.selectedIndex = 0;
        this.emptyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
            }
        };
        this.setup(context);
    }

    /**
     * The cursor starts with zero size; onMeasure gives it its real width, thickness and margins
     * once tabs exist.
     */
    private void setup(final Context context) {
        final Resources resources = context.getResources();
        this.setBackgroundColor(resources.getColor(R.color.home_deep_blue));
        (this.cursorView = new View(context)).setLayoutParams(Layouts.createFrameParams(0, 0, 8388691, new int[0]));
        final RoundRectShape2 roundRectShape2 = new RoundRectShape2();
        roundRectShape2.setCornerRadii(1.0f, 1.0f);
        roundRectShape2.setFillColor(resources.getColor(R.color.storage_page_cursor));
        this.cursorView.setBackgroundDrawable(roundRectShape2);
        this.addView(this.cursorView);
    }

    public void addTab(final int tabId, final String text) {
        // Null or empty text adds nothing and uses up no index.
        if (!TextUtils.isEmpty(text)) {
            final TextView textView = new TextView(this.getContext());
            textView.setText(text);
            textView.setGravity(81);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            // The count before adding is this tab's position; the click listener captures it to
            // report the index the tab occupies.
            final int size = this.tabViews.size();
            this.tabViews.add(textView);
            this.addView(textView, Layouts.createFrameParams(0, 0, 8388691, new int[0]));
            // Recoloring after each addition gives the new label its selected or secondary color
            // right away.
            this.updateTabColors();
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    TextTabBar.this.onTabClicked(size, tabId, textView);
                }
            });
        }
    }

    private void updateTabColors() {
        final Resources resources = this.getResources();
        for (int i = 0; i < this.tabViews.size(); ++i) {
            final TextView textView = this.tabViews.get(i);
            if (this.selectedIndex == i) {
                textView.setTextColor(resources.getColor(R.color.white));
            } else {
                textView.setTextColor(resources.getColor(R.color.secondary_text_white));
            }
        }
    }

    /**
     * The listener is told of every click, including one on the already selected tab, which
     * selectTab itself ignores.
     */
    final void onTabClicked(final int index, final int tabId, final TextView textView) {
        this.selectTab(index);
        if (this.tabListener != null) {
            this.tabListener.onTabSelected(tabId, this);
        }
    }

    private void selectTab(final int selectedIndex) {
        if (selectedIndex != this.selectedIndex) {
            // The animator is built once, bound to the cursor view, and reused for every later
            // selection.
            if (this.animator == null) {
                this.animator = AnimatorSet.createFor(1, new Object[]{this.cursorView}).setDuration(0).setTarget(DpUtils.decelerate(8.0f)).setOrder(300);
            }
            // The cursor target is the tab's left edge: a width of 360 at index 2 gives 720.
            // Before the first measure tabWidth is 0, so the target is 0.
            final int targetX = this.tabWidth * selectedIndex;
            this.animator.setDefaults().setFallback(targetX).reset();
            this.selectedIndex = selectedIndex;
            this.updateTabColors();
        }
    }

    public void setTabListener(final TabSelectListener tabListener) {
        this.tabListener = tabListener;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // With no tabs, the bar measures as a plain FrameLayout and tabWidth keeps its previous
        // value.
        if (this.tabViews.size() > 0) {
            final int width = View.MeasureSpec.getSize(widthMeasureSpec);
            final int height = View.MeasureSpec.getSize(heightMeasureSpec);
            // Each tab gets an equal share, e.g. 1080 pixels across 3 tabs gives 360 each. Text
            // size scales with half the bar height, and cursor thickness with 0.045 of it, never
            // below 1.
            final int itemWidth = (int) (width * 1.0f / this.tabViews.size());
            final int textSize = Dimens.scaleRounded(height, 0.5f);
            final int max = Math.max(Dimens.scaleRounded(height, 0.045f), 1);
            final int bottomMargin = Dimens.scaleRounded(height, 0.2f);
            int offsetX = 0;
            // Labels sit side by side through growing left margins, all raised by the same bottom
            // margin.
            for (final TextView textView : this.tabViews) {
                Layouts.setTextSizeAndMargins(textView, textSize, itemWidth, height, new int[]{offsetX, 0, 0, bottomMargin});
                offsetX += itemWidth;
            }
            // Integer.MIN_VALUE is MeasureSpec.AT_MOST and mode 0 is UNSPECIFIED, so each label
            // measures to its natural width, capped at one tab.
            final int widthSpec = View.MeasureSpec.makeMeasureSpec(itemWidth, Integer.MIN_VALUE);
            final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
            int maxTextWidth = 0;
            for (final TextView textView : this.tabViews) {
                textView.measure(widthSpec, heightSpec);
                if (textView.getMeasuredWidth() > maxTextWidth) {
                    maxTextWidth = textView.getMeasuredWidth();
                }
            }
            // The offset centers the widest label's width within the first tab, e.g. (360 - 200) /
            // 2 = 80. It is computed before that width is clamped to one tab.
            int cursorOffset = (itemWidth - maxTextWidth) / 2;
            if (maxTextWidth > itemWidth) {
                maxTextWidth = itemWidth;
            }
            Layouts.setSizeAndMargins(this.cursorView, maxTextWidth, max, new int[]{cursorOffset, 0, 0, Dimens.scaleRounded(height, 0.03f)});
            // Stored for selectTab, which multiplies it by an index to place the cursor.
            this.tabWidth = itemWidth;
            this.tabTextWidth = maxTextWidth;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
