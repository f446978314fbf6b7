/*
 * Builds a clickable row from an icon, a rounded rectangle tinted with the orange colour resource,
 * and two single-line texts taken from string resources. All of its geometry comes from the
 * LayoutConfig held in InstanceCache and is applied again on each measure pass. A tap records a
 * statistics event and then starts the AccessibilityGuard instance from InstanceCache.
 */
package com.welnetra.master.memboost.running;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.stat.Statistics;
import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.ui.flux.util.compat.FrameLayoutCompat;
import com.welnetra.ui.units.Layouts;
import com.welnetra.ui.vector.VectorDrawable;
import com.welnetra.ui.view.ProImageView;

import mobi.dlclean.boost.R;

public class MemoryBoostItemSuperBoost extends FrameLayoutCompat {


    private ProImageView iconView;
    private ProImageView backgroundView;
    private TextView titleView;
    private TextView subtitleView;

    public MemoryBoostItemSuperBoost(Context context) {
        super(context);
        initViews(context);
        initClickListener();
    }

    private void initViews(Context context) {
        final ThemeSingleton themeSingleton = InstanceCache.getInstance(ThemeSingleton.class);
        Resources res = getResources();
        // The title colour comes from a static LayoutConfig field, while the subtitle and the
        // background share the orange resource colour.
        int titleColor = LayoutConfig.textColor;
        int subtitleColor = res.getColor(R.color.orange);
        iconView = new ProImageView(context);
        iconView.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP));



        backgroundView = new ProImageView(context);
        backgroundView.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP));
        // The theme drawable must be a VectorDrawable, or this cast throws while the row is built.
        backgroundView.setImage(((VectorDrawable) themeSingleton.getDrawable(R.drawable.ui_bg_rectangle_round)).setTintColor(subtitleColor));


        titleView = new TextView(context);
        titleView.setSingleLine();
        titleView.setTextColor(titleColor);
        titleView.setGravity(Gravity.LEFT);
        titleView.setText(res.getString(R.string.super_boots_guide_small));
        titleView.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP));


        subtitleView = new TextView(context);
        subtitleView.setSingleLine();
        subtitleView.setTextColor(subtitleColor);
        subtitleView.setGravity(Gravity.LEFT);
        subtitleView.setText(res.getString(R.string.super_boots_guide_big));
        subtitleView.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP));

        // FrameLayout draws children in the order they are added, so the background is drawn over
        // the icon and both texts are drawn over the background.
        addView(iconView);
        addView(backgroundView);
        addView(titleView);
        addView(subtitleView);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The geometry is read on every pass rather than kept in fields, so a change to the shared
        // LayoutConfig shows up at the next measure.
        LayoutConfig config = InstanceCache.getInstance(LayoutConfig.class);


        iconView.setPadding(config.iconPadding,config.iconPadding,config.iconPadding,config.iconPadding);
        // The padding shrinks the drawn image inside the iconSize square.
        Layouts.setSizeAndMargins(iconView, config.iconSize,config.iconSize, config.sideMargin);

        // Title and subtitle share the text width and left margin; they differ only in text size,
        // line height and top offset.
        Layouts.setTextSizeAndMargins(titleView,config.titleTextSize,config.textWidth,config.titleLineHeight,config.textLeftMargin,config.titleTopMargin);
        Layouts.setTextSizeAndMargins(subtitleView,config.subtitleTextSize,config.textWidth,config.subtitleLineHeight,config.textLeftMargin,config.subtitleTopMargin);

        int paddingV = config.backgroundPaddingVertical;
        int paddingH = config.backgroundPaddingHorizontal;
        backgroundView.setPadding(paddingH,paddingV,paddingH,paddingV);
        // All sizing runs before super.onMeasure, so the frame measures the children with the
        // values set here.
        Layouts.setSizeAndMargins(backgroundView,config.backgroundWidth,config.backgroundHeight,config.backgroundLeftMargin,0,config.sideMargin);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }



    private void initClickListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Statistics.trackEvent("MemoryBoost.SuperBoostTips");
                InstanceCache.getInstance(AccessibilityGuard.class).start();

            }
        });
    }
}
