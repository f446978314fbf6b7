/*
 * Builds one row of the white-list screen: a fixed-height horizontal strip holding an app icon, a
 * one-line label and a check box, sized in proportion to the screen. The row height is computed
 * once at construction from the display height, and onMeasure derives every child's size and
 * margins from it. The label color follows the selection state in two ways: a select listener
 * fades it, and updateTextColor sets it directly. The textColor and animating fields are shared
 * between those two paths so they do not fight over the color.
 */
package com.welnetra.master.whitelist;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetra.base.Logger;
import com.welnetra.base.d.model.Listener;
import com.welnetra.master.memboost.running.MyCheckBox;
import com.welnetra.master.model.AppItem;
import com.welnetra.ui.flux.animation2.AnimationSet2;
import com.welnetra.ui.flux.animation2.AnimatorSet;
import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.flux.animation2.TransitionListener;
import com.welnetra.ui.flux.easing.DpUtils;
import com.welnetra.ui.flux.util.compat.FrameLayoutCompat;
import com.welnetra.ui.units.Dimens;
import com.welnetra.ui.units.Layouts;

import mobi.dlclean.boost.R;

public class WhiteListItemView extends FrameLayoutCompat {

    private ImageView icon;
    private TextView  text;
    private MyCheckBox checkBox;

    /**
     * Set once in initLayout from the screen height, never from the parent's measure spec. All
     * child sizes in onMeasure are fractions of it.
     */
    private int itemHeight;

    /**
     * Tracks the color the label was last set to, or is fading toward, so updateTextColor can skip
     * redundant updates. initTextView overwrites this starting value.
     */
    private int textColor = 0xFF;

    public WhiteListItemView(Context context) {
        super(context);

        initLayout(context);
        // Must run after initLayout, because it configures the text and checkBox views created
        // there.
        initTextView(context);
    }

    private void initLayout(Context context) {
        LinearLayout linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.HORIZONTAL);

        icon = new ImageView(context);
        // Children start with zero size; onMeasure assigns their real sizes and margins on every
        // measure pass.
        icon.setLayoutParams(Layouts.createLinearParams(0, 0, Gravity.START | Gravity.CENTER_VERTICAL, 0));

        text = new TextView(context);
        text.setLayoutParams(Layouts.createLinearParams(0, 0, Gravity.START | Gravity.CENTER_VERTICAL, 0));

        checkBox = new MyCheckBox(context);
        checkBox.setLayoutParams(Layouts.createLinearParams(0, 0, Gravity.START | Gravity.CENTER_VERTICAL, 0));

        linear.addView(icon);
        linear.addView(text);
        linear.addView(checkBox);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The row height is the display height scaled by 0.11, so rows keep the same share of the
        // screen on any device.
        itemHeight = Dimens.scaleRounded(metrics.heightPixels, 0.11f);

        linear.setLayoutParams(Layouts.createFrameParams(LayoutParams.MATCH_PARENT, itemHeight));

        addView(linear);
    }

    private void initTextView(Context context) {
        Resources resources = context.getResources();

        // Keeps long labels on one line, ending in an ellipsis, so they stay inside the
        // fixed-height row.
        text.setSingleLine(true);
        text.setEllipsize(TextUtils.TruncateAt.END);
        textColor = resources.getColor(R.color.primary_textcolor);
        text.setTextColor(textColor);

        checkBox.setCheckedColor(resources.getColor(R.color.setting_page_accent));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Example: with itemHeight 200 and an icon height of 140, marginTopBottom is (200 - 140) /
        // 2 = 30, which centers the icon vertically.
        int heightForIcon = Dimens.scaleRounded(itemHeight, 0.7f);
        int marginTopBottom = (itemHeight - heightForIcon) / 2;
        Layouts.setSizeAndMargins(icon, heightForIcon, heightForIcon, new int[] { marginTopBottom, 0, marginTopBottom });

        int checkHeight = Dimens.scaleRounded(itemHeight, 0.32f);
        int checkMarginV = (itemHeight - checkHeight)/2;
        Layouts.setSizeAndMargins(checkBox, checkHeight, checkHeight, new int[]{ checkMarginV, 0, checkMarginV});


        int textHeight = Dimens.scaleRounded(itemHeight, 0.3f);
        // The label gets the width left after the icon, the check box and their margins. Example:
        // width 1080, icon 140 with margin 30, check 64 with margin 68 gives 1080 - 60 - 140 - 64
        // - 136 = 680.
        int textWidth  = width - marginTopBottom*2 - heightForIcon - checkHeight - checkMarginV*2;

        Layouts.setTextSizeAndMargins(text, textHeight, textWidth, Dimens.scaleRounded(textHeight, 1.3f), new int[0]);
        // Sizes are assigned before super.onMeasure so the children are measured with this pass's
        // values.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public ImageView getIcon() {
        return icon;
    }

    public TextView getTextView() {
        return text;
    }

    public MyCheckBox getCheckBox(){
        return checkBox;
    }

    /**
     * Handed out through getSelectListener; each event fades the label according to chosen.
     * appItem is only logged and index is not read.
     */
    private Listener<AppItem, Boolean> selectListener = new Listener<AppItem, Boolean>() {
        @Override
        public void onEvent(AppItem appItem, int index, Boolean chosen) {
            Logger.debug("CLW", "onSelectEvent: " + appItem);

            animateTextColor(chosen);
        }
    };

    public Listener<AppItem, Boolean> getSelectListener() {
        return selectListener;
    }

    /**
     * Fades the text to the primary color when chosen and to the secondary color otherwise, over
     * 200 ms. The textColor field is set to the target color here, so updateTextColor compares
     * against the color the text fades to.
     */
    private void animateTextColor(boolean chosen) {
        Resources resources = getResources();
        final int color = chosen? resources.getColor(R.color.primary_textcolor) : resources.getColor(R.color.secondary_textcolor);
        textColor = color;
        Transition set0 = AnimatorSet.createDefault(2, text).setFallback(Integer.valueOf(color));

        AnimationSet2.sequence(
                new Transition[]{ set0 }
        ).setDuration(200).setInterpolator(DpUtils.decelerate(8.0F))
                .addListener(new TransitionListener() {

                    // Raising and clearing animating from the transition's own start and end
                    // callbacks ties the lock to the real run of the fade.
                    @Override
                    public void onStart(Transition transitions) {
                        animating = true;
                    }

                    @Override
                    public void onEnd(Transition transitions, boolean res) {
                        animating = false;
                    }
                })
                .start();
    }

    // Set while the color animation runs, so direct color updates are skipped.
    boolean animating = false;

    /**
     * Returns early while a fade runs. Because animateTextColor already stored its target in
     * textColor, a later call with the same chosen value changes nothing.
     */
    public void updateTextColor(boolean chosen) {
        if(animating) return;

        Resources resources = getResources();
        int color = chosen? resources.getColor(R.color.primary_textcolor) : resources.getColor(R.color.secondary_textcolor);
        Logger.debug("CLW", "update text color to : " + color + " and origin is " + textColor);
        if(textColor != color) {
            text.setTextColor(color);
            textColor = color;
        }
    }
}
