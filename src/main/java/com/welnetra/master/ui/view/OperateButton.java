/*
 * A button made of three stacked children: a background image, a foreground icon and a bold white
 * label. On every pass, onMeasure recomputes all child sizes and margins from the space offered.
 * It centres the background as the largest square that fits, places the icon or label by the ratio
 * fields, then lets FrameLayoutCompat measure the children. The icon and the label are
 * alternatives, since setting one hides the other. On press, touches send a value to
 * ViewTransformHelper, and on release or cancel they restore it.
 */
package com.welnetra.master.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.ui.flux.animation.ViewTransformHelper;
import com.welnetra.ui.flux.util.compat.FrameLayoutCompat;
import com.welnetra.ui.units.Dimens;
import com.welnetra.ui.units.Layouts;
import com.welnetra.ui.vector.VectorDrawable;
import com.welnetra.ui.view.ProImageView;

import mobi.dlclean.boost.R;

/**
 * Operator Button
 */

public class OperateButton extends FrameLayoutCompat {
    private ImageView backgroundView;
    private ProImageView foregroundView;
    private TextView textView;

    public OperateButton(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * These fractions are read only in onMeasure. The icon size is relative to the smaller side,
     * the left margin to the full width and the top margin to the full height. The setters do not
     * request a layout, so new values apply on the next measure pass.
     */
    private float foregroundSizeRatio         = 0.38f;
    private float foregroundLeftMarginRatio   = 0.26f;
    private float foregroundTopMarginRatio    = 0.27f;

    public void setForegroundSizeRatio(float foregroundSizeRatio) {
        this.foregroundSizeRatio = foregroundSizeRatio;
    }

    public void setForegroundLeftMarginRatio(float foregroundLeftMarginRatio) {
        this.foregroundLeftMarginRatio = foregroundLeftMarginRatio;
    }

    public void setForegroundTopMarginRatio(float foregroundTopMarginRatio) {
        this.foregroundTopMarginRatio = foregroundTopMarginRatio;
    }

    public ProImageView getForegroundView() {
        return foregroundView;
    }

    public ImageView getBackgroundView() {
        return backgroundView;
    }

    private void initViews(Context context) {
        Resources resources = getResources();

        int white = resources.getColor(R.color.white);

        backgroundView = new ImageView(context);
        // The zero size is overwritten in onMeasure on every pass.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP);
        backgroundView.setLayoutParams(layoutParams);
        backgroundView.setImageDrawable(resources.getDrawable(R.drawable.ic_round_btn_bg));

        foregroundView = new ProImageView(context);
        layoutParams = new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP);
        foregroundView.setLayoutParams(layoutParams);

        // Adding order sets stacking: the background first, then the icon, then the label added
        // after them and drawn on top.
        addView(backgroundView);
        addView(foregroundView);

        textView = new TextView(context);
        textView.getPaint().setFakeBoldText(true);
        // Keeps the label from taking clicks, so touches fall through to this button's
        // onTouchEvent.
        textView.setClickable(false);
        textView.setTextColor(Color.WHITE);
        addView(textView);
    }

    public void setButtonText(String s) {
        textView.setText(s);
        // Showing text hides the icon, and neither this method nor setForegroundDrawable makes it
        // visible again.
        foregroundView.setVisibility(GONE);
    }

    public void setForegroundDrawable(Drawable drawable) {
        this.foregroundView.setImage(drawable);
        // Showing an icon hides the label, and setButtonText does not make it visible again.
        textView.setVisibility(GONE);
    }

    public void setForegroundImageRes(int res) {
        final ThemeSingleton singleton = InstanceCache.getInstance(ThemeSingleton.class);

        final int white = getResources().getColor(R.color.white);

        // The theme drawable is cast to VectorDrawable before tinting, so a drawable of another
        // type throws ClassCastException here.
        setForegroundDrawable(((VectorDrawable) singleton.getDrawable(res)).setTintColor(white));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        // Worked example: w 200 and h 120 give min 120, xOffset 40 and yOffset 0. The background
        // is then a 120-pixel square starting 40 pixels in, centred horizontally.
        int min = (w > h ? h : w);
        int xOffset = (w - min) / 2;
        int yOffset = (h - min) / 2;

        Layouts.setSizeAndMargins(backgroundView, min, min, new int[]{xOffset, yOffset});

        // The icon size uses min, but its margins use the full w and h. With 200×120 the size is
        // 45.6 before rounding, the left margin 52 and the top margin about 32, so the icon's
        // offset does not follow the background's centring offset.
        int foregroundSize = Dimens.scaleRounded(min, foregroundSizeRatio);
        int fLeft = Dimens.scaleRounded(w, foregroundLeftMarginRatio);
        int fTop = Dimens.scaleRounded(h, foregroundTopMarginRatio);


        int textLength;
        // Null or empty text counts as one character so the ratio below never divides by zero;
        // empty text then gets a size of half of min.
        if (textView.getText() == null || textView.getText().length() == 0) {
            textLength = 1;
        } else {
            textLength = textView.getText().length();
        }

        // Longer text gets smaller. With min 120 and 3 characters, the ratio is 0.5/3 and the size
        // is 20 pixels, as min is.
        float textSizeRatio = 0.5f / textLength;
        int textSize = Dimens.scaleRounded(min, textSizeRatio);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // The label wraps its content and shares the icon's margins, so it starts at the point
        // where the icon would sit.
        Layouts.setFrameSize(textView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        Layouts.setSizeAndMargins(foregroundView, foregroundSize, foregroundSize, new int[]{fLeft, fTop});
        Layouts.setMargins(textView, new int[]{fLeft, fTop});

        // Child params are set before super.onMeasure so the frame measures the children at their
        // new sizes in this same pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN passes 0.98, and UP or CANCEL pass 1, so the value is restored even when the
        // gesture is cancelled. The super call still handles click dispatch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ViewTransformHelper.getOrCreate(this).setRotationY(0.98f);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                ViewTransformHelper.getOrCreate(this).setRotationY(1);
                break;
        }
        return super.onTouchEvent(event);
    }
}
