/*
 * Draws an animated square check mark: a coloured background view with an icon layered on top,
 * both sized in onMeasure to the largest centred square that fits inside the padding. setChecked
 * stores the new state and, only when it differs, runs one animation set. That set moves the
 * background colour and scale and the icon alpha toward the checked or unchecked targets. The icon
 * is made visible when a check starts and hidden when an uncheck ends, so it fades rather than
 * popping.
 */
package com.welnetra.master.memboost.running;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.ui.flux.animation.ViewTransformHelper;
import com.welnetra.ui.flux.animation2.AnimationSet2;
import com.welnetra.ui.flux.animation2.AnimatorSet;
import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.flux.animation2.TransitionListener;
import com.welnetra.ui.flux.easing.DpUtils;
import com.welnetra.ui.flux.util.compat.FrameLayoutCompat;
import com.welnetra.ui.units.Dimens;
import com.welnetra.ui.units.Layouts;
import com.welnetra.ui.vector.VectorDrawable;
import com.welnetra.ui.view.ProImageView;

public class MyCheckBox extends FrameLayoutCompat {
    private View colorView;
    ProImageView icon;

    /**
     * Starts checked, matching the initial checked background colour, so a first setChecked(true)
     * does nothing.
     */
    boolean checked = true;
    private int checkedColor = 0xFF07B1E5;
    private int uncheckedColor = 0xFFBCBCBC;

    /**
     * Used as the icon tint. Nothing in this class reassigns it, so the tint stays -1.
     */
    private int iconType = -1;


    public MyCheckBox(Context context) {
        super(context);
        initViews(context);
        initListeners();
    }

    private void initViews(Context context) {
        ThemeSingleton ts = InstanceCache.getInstance(ThemeSingleton.class);

        colorView = new View(context);
        FrameLayout.LayoutParams layoutParams = new LayoutParams(0, 0, Gravity.START | Gravity.TOP);
        colorView.setLayoutParams(layoutParams);
        colorView.setBackgroundColor(checkedColor);

        icon = new ProImageView(context);
        layoutParams = new LayoutParams(0, 0, Gravity.START | Gravity.TOP);
        icon.setLayoutParams(layoutParams);
        VectorDrawable drawable = (VectorDrawable) ts.getDrawable(1365448387);
        icon.setImage(drawable.setTintColor(iconType));


        addView(colorView);
        addView(icon);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        // The square side is the smaller of the padded width and height, and h and v are half the
        // leftover space on each axis. For example, 120 by 80 gives side 80, h 20 and v 0.
        int globalSide = width > height ? height : width;
        int h = (width - globalSide) / 2;
        int v = (height - globalSide) / 2;

        // The icon gets the same square as the background, with padding derived from the side and
        // the factor 0.12 so it sits inset.
        int iconSize =  Dimens.scaleRounded(globalSide, 0.12f);
        Layouts.setSizeAndMargins(colorView, globalSide, globalSide, h, v, h, v);
        icon.setPadding(iconSize, iconSize, iconSize, iconSize);
        Layouts.setSizeAndMargins(icon, globalSide, globalSide, h, v, h, v);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    private void animateCheckState(boolean anime) {
        // Targets follow the state already stored in checked: unchecked shrinks the background to
        // 0.8 scale and fades the icon to alpha 0.
        final int endColor = checked ? checkedColor : uncheckedColor;
        final float endIconAlpha = checked ? 1 : 0;
        final float endScale = checked ? 1 : 0.8f;

        AnimationSet2 animationSet2 = AnimationSet2.sequence(new Transition[]{
                AnimatorSet.createDefault(1, colorView).setFallback(endColor).addListener2(new TransitionListener() {
                    @Override
                    public void onStart(Transition transition) {
                        // These callbacks read the field when they run, not the value at start. A
                        // state flip during the animation therefore changes which visibility is
                        // applied.
                        if (checked) {
                            ViewTransformHelper.setVisibility(icon, View.VISIBLE);
                        }


                    }

                    @Override
                    public void onEnd(Transition transition, boolean isCancel) {
                        if (!checked) {
                            ViewTransformHelper.setVisibility(icon, View.INVISIBLE);
                        }
                    }
                }),
                AnimatorSet.createFor(6, colorView).setFallback(endScale),
                AnimatorSet.createFor(6, icon).setFallback(endIconAlpha)
        }).setInterpolator(DpUtils.of(8.0f)).setDuration(400);

        animationSet2.start();
        // With anime false, the set is still started and then moved with seekTo(4) instead of
        // playing through its 400 ms.
        if (!anime) {
            animationSet2.seekTo(4);
        }
    }

    private void initListeners() {
    }

    public void setCheckedColor(int color) {
        this.checkedColor = color;
        // While unchecked, the new colour is applied only by the next animation toward checked.
        if (checked) {
            colorView.setBackgroundColor(checkedColor);
        }
    }

    public void setChecked(boolean checked) {
        setChecked(checked, true);
    }


    public void setChecked(boolean checked, boolean anime) {
        // Equal states are ignored, so repeated calls never restart the animation.
        if(checked != this.checked ) {
            this.checked = checked;
            animateCheckState(anime);
        }
    }

    public boolean isChecked() {
        return this.checked;
    }
}
