/*
 * Shows a horizontally scrolling trail of levels as children of one inner row, where text children
 * are clickable levels. A listener receives each clicked text view together with its tag as a
 * String. updateColors tints image children and all but the last text child with the secondary
 * color, and gives the last text child the primary color and makes it unclickable.
 */
package com.welnetra.master.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.ui.resource.ResourceDelegate;
import com.welnetra.ui.units.Dimens;
import com.welnetra.ui.vector.VectorDrawable;
import com.welnetra.ui.view.ProImageView;

import mobi.dlclean.boost.R;

public class UcLevelCrumbsView extends HorizontalScrollView  {

    private boolean scrollToEnd = true;

    private LinearLayout crumbContainer;

    ViewTextListener levelListener;
    private Context context;

    public UcLevelCrumbsView(Context context) {
        super(context);
        this.context = context;
        initViews();
        updateColors();
    }

    /**
     * Unlike the single-argument constructor, this one skips updateColors.
     */
    public UcLevelCrumbsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        /* 子视图容器，设置参数中是横向模式,边界padding 10 */
        LinearLayout root = new LinearLayout(context);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // These 10dp margins add to the 10dp padding set below, insetting the content 20dp from
        // each edge.
        layoutParams.leftMargin = Dimens.dpToPx(10);
        layoutParams.rightMargin = layoutParams.leftMargin;
        addView(root, layoutParams);
        crumbContainer = root;
        setPadding(Dimens.dpToPx(10), 0, Dimens.dpToPx(10), 0);
        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);

    }

    public void setOnLevelItemClickListener(ViewTextListener listener) {
        levelListener = listener;
        // Only children present now receive the listener; children added later need another call.
        attachClickListeners();
    }

    private void attachClickListeners() {
        /* 添加点击事件 */
        int childCount = crumbContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View item = crumbContainer.getChildAt(i);
            // setOnClickListener makes a view clickable, so calling this after updateColors makes
            // the last label clickable again.
            if (item instanceof TextView) {
                ((TextView) item).setOnClickListener(itemClickListener);
            }
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (levelListener != null) {
                // Each text child's tag must be a String or null, or this cast throws.
                levelListener.onLabelClick(v, (String) v.getTag());
            }
        }
    };

    /**
     * 底部textView 设置主题色，去除点击事件
     */
    void updateColors() {
        Resources res = getResources();
        ResourceDelegate delegate = InstanceCache.getInstance(ThemeSingleton.class);
        TextView last = null;

        int childCount = crumbContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = crumbContainer.getChildAt(i);
            if (v instanceof TextView) {
                /* 第二色 */
                TextView label = (TextView) v;
                label.setTextColor(res.getColor(R.color.secondary_textcolor));
                last = label;
            } else if (v instanceof ProImageView) {
                // The theme drawable must be a VectorDrawable for this cast; each image child gets
                // it tinted with the secondary color.
                VectorDrawable drawable = ((VectorDrawable) delegate
                        .getDrawable(1599503890));
                ((ProImageView) v).setImage(drawable.setTintColor(res.getColor(R.color.secondary_textcolor)));
            }
        }

        // With no text children, nothing receives the primary color.
        if (last != null) {
            /* 第一色 */
            last.setTextColor(res.getColor(R.color.primary_textcolor));
            last.setClickable(false);
        }
    }
}
