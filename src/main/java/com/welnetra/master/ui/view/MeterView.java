/*
 * A circular percentage meter: a CircleProgressView ring is stacked under a centered row of value
 * digits and a percent sign, with size and brand labels below it. initViews builds the children
 * once from the constructor, and onMeasure resizes them in proportion to the measured width and
 * height on every pass. setProgress drives the ring and the digits together, either at once or
 * through a 1.5-second ValueAnimation from zero. A touch sets a Y rotation value of 0.98 while
 * pressed and restores it to 1 on release or cancel.
 */
package com.welnetra.master.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetra.ui.flux.animation.ViewTransformHelper;
import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.flux.animation2.TransitionListener;
import com.welnetra.ui.flux.animation2.ValueAnimation;
import com.welnetra.ui.flux.easing.DpUtils;
import com.welnetra.ui.flux.util.compat.FrameLayoutCompat;
import com.welnetra.ui.units.Dimens;
import com.welnetra.ui.units.Fonts;
import com.welnetra.ui.units.Layouts;

import mobi.dlclean.boost.R;

public class MeterView extends FrameLayoutCompat {
    private Context context;
    CircleProgressView progressView;
    TextView valueText;
    private LinearLayout valueLayout;
    private TextView percentSignText;
    private TextView sizeText;
    private TextView brandText;
    private TextView tipText;
    private ValueAnimation animator;

    /**
     * Field initializers run before the constructor body, so initViews already sees true here;
     * later changes go through setClockWise.
     */
    private boolean clockwise = true;

    public MeterView(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    public void setBrandText(String text) {
        brandText.setText(text);
    }

    public void setSizeInfo(String text) {
        sizeText.setText(text);
    }

    private void initViews(Context context) {
        Resources res = getResources();
        int textColor = res.getColor(R.color.main_percent_color);
        int txt_white = res.getColor(R.color.white);
        progressView = new CircleProgressView(this.context);
        progressView.setClockwise(clockwise);
        // Zero sizes are placeholders; onMeasure replaces them with the real dimensions before the
        // superclass measures.
        LayoutParams params = Layouts.createFrameParams(0, 0);
        progressView.setLayoutParams(params);

        tipText = new TextView(this.context);
        tipText.setVisibility(View.INVISIBLE);

        valueText = new TextView(this.context);
        valueText.setText("0");
        valueText.setTextColor(txt_white);
        applyTypeface(valueText);

        percentSignText = new TextView(this.context);
        percentSignText.setText("%");
        percentSignText.setTextColor(txt_white);
        applyTypeface(percentSignText);

        valueLayout = new LinearLayout(this.context);
        valueLayout.setOrientation(LinearLayout.HORIZONTAL);

        LayoutParams childParams = Layouts.createFrameParams(0, 0);
        childParams.gravity = Gravity.CENTER_HORIZONTAL;
        valueLayout.setLayoutParams(childParams);
        valueLayout.addView(valueText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        valueLayout.addView(percentSignText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        sizeText = new TextView(context);
        LayoutParams layoutParams = Layouts.createFrameParams(0, 0);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        sizeText.setLayoutParams(layoutParams);
        sizeText.setTextColor(textColor);
        sizeText.setTypeface(Fonts.BOLD);

        brandText = new TextView(context);
        LayoutParams layoutParams2 = Layouts.createFrameParams(0, 0);
        layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
        brandText.setLayoutParams(layoutParams2);
        brandText.setTextColor(textColor);
        brandText.setTypeface(Fonts.BOLD);

        // Children are added in this order, so the ring is drawn first and the labels on top of
        // it.
        this.addView(progressView);
        this.addView(valueLayout);
        this.addView(sizeText);
        this.addView(brandText);
    }


    private void applyTypeface(TextView textview) {
        textview.setTypeface(Fonts.LIGHT);
    }

    public void setTipText(CharSequence text) {
        tipText.setVisibility(View.VISIBLE);
        tipText.setText(text);
    }


    public void setBackgroundRadiusWidth(int radiusWidth) {
        progressView.setBackgroundRadiusWidth(radiusWidth);
    }


    public void setBackgroundRadiusColor(int color) {
        progressView.setBackgroundRadiusColor(color);
    }


    public void setProgressColor(int color) {
        progressView.setProgressColor(color);
    }


    public void setProgressRadiusWidth(float radiusWidth) {
        progressView.setProgressRadiusWidth(radiusWidth);
    }


    /**
     * With no flag, the change is always animated.
     */
    public void setProgress(int progressValue) {
        setProgress(progressValue, true);
    }

    public void setProgress(int progressValue, boolean anim) {

        if (!anim) {
            int value = progressValue;
            String percent = "" + value;
            valueText.setText(percent);

            // The ring takes hundredths of a percent, so 45 becomes 4500, the same scale the
            // animated branch ends on.
            progressView.setProgress(progressValue * 10000 / 100);

        } else {

            // Animates in hundredths of a percent; the label shows whole percents.
            animator = ValueAnimation.ofFloat()
                    .setFrom(0).setTo(progressValue * 100)
                    .setDuration(1500).setInterpolator(DpUtils.create(1, 5.5f))
                    .addListener(new TransitionListener() {


                        @Override
                        public void onStep(Transition transition) {
                            // The digits truncate by integer division, so a step value of 4537
                            // shows "45" while the ring gets the finer 4537.
                            int value = ((ValueAnimation) transition).getIntValue();

                            String percent = value / 100 + "";
                            valueText.setText(percent);

                            progressView.setProgress(value);

                        }
                    });
            // Each animated call builds a new animator and keeps it in the field, always starting
            // again from zero rather than from the value currently shown.
            animator.start();
        }


    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the spec sizes are read, not the modes, so every child is scaled from whatever size
        // the parent offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);


        Layouts.setSizeAndMargins(progressView, width, height);

        // Digits are 40% of the width and the percent sign 15%, so a 300 px wide meter gets 120 px
        // digits and a 45 px sign.
        float textValueSize = width * 0.4F;

        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) textValueSize);
        percentSignText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (width * 0.15));

        int valueTextHeight = Dimens.scaleRounded((int) textValueSize, 1.1F);
        // A quarter of the height left over after the digit row is used as its margin, truncated
        // by integer division.
        int valueTextBottomMargin = (int) ((height - valueTextHeight) / 4);
        Layouts.setSizeAndMargins(valueLayout, LayoutParams.WRAP_CONTENT, valueTextHeight, 0, valueTextBottomMargin);


        // a and c are text sizes for the size and brand labels, at 7% and 8% of the width; b and d
        // are 1.3 times those and serve as the heights of the two rows.
        int a = Dimens.scaleRounded(width, 0.07F);
        int b = Dimens.scaleRounded(a, 1.3F);

        int c = Dimens.scaleRounded(width, 0.08F);
        int d = Dimens.scaleRounded(c, 1.3F);

        // Size and brand labels sit below the percentage, offset by a fifth of the remaining space.
        int mTop = valueTextHeight + valueTextBottomMargin;
        // Space left after the digit row, its margin and both label rows; a fifth of it becomes
        // the gap above the size label.
        int mBottom = (height - valueTextBottomMargin - valueTextHeight - b - d - 0);

        int y = (mBottom) / 5;

        mTop += y;
        Layouts.setTextSizeAndMargins(sizeText, a, LayoutParams.WRAP_CONTENT, b, 0, mTop);


        // The brand label starts exactly one size-label row height (b) below the size label.
        Layouts.setTextSizeAndMargins(brandText, c, LayoutParams.WRAP_CONTENT, d, 0, mTop + b + 0);


        // Called last, so the superclass measures children with the layout params just set above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public void setClockWise(boolean clockwise) {
        this.clockwise = clockwise;
        progressView.setClockwise(clockwise);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Only down, up and cancel change the transform; moves leave it as is, and the
                // superclass's result is returned unchanged.
                ViewTransformHelper.getOrCreate(MeterView.this).setRotationY(0.98F);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {

                ViewTransformHelper.getOrCreate(MeterView.this).setRotationY(1F);

                break;
            }
        }

        return super.onTouchEvent(event);
    }


}
