/*
 * Builds a check box from an image and an optional text label in a horizontal row, and keeps the
 * checked state itself. A click goes through performClick to toggle, and toggle goes through
 * setChecked. setChecked swaps the icon and notifies the listener only when the state really
 * changes. Sizes come from dimension resources read in every constructor.
 */
package com.welnetra.master.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.ui.view.ProImageView;

import mobi.dlclean.boost.R;

public class UcCheckBox extends LinearLayout implements Checkable {

    /**
     * These static sizes are overwritten by each constructor, so all instances share the values
     * read last.
     */
    private static int BUTTON_SIZE;

    private static int TEXT_SIZE;

    private static int TEXT_SPACING;

    /**
     * Every constructor passes 1, placing the icon before the label; with 2, the spacing would go
     * on the label's right side.
     */
    private int side;

    private TextView label;

    private ProImageView icon;

    private boolean checked;

    private UcCheckBoxListener listener;

    /**
     * Starts at 0, so a requested spacing of 0 is treated as already applied.
     */
    private int currentTextSpacing;


    @Override
    public boolean performClick() {
        /*
         * Toggle the checked state of the check box (which will also notify
         * the check state listener if one has been set).
         */
        toggle();

        // Toggling first means any click listener run by super already sees the new state.
        return super.performClick();
    }

    public UcCheckBox(Context context) {
        super(context);

        Resources res = getResources();

        BUTTON_SIZE = (int) res.getDimension(R.dimen.check_box_button_size);
        TEXT_SIZE = (int) res.getDimension(R.dimen.check_box_text_size);
        TEXT_SPACING = (int) res.getDimension(R.dimen.check_box_text_spacing);

        init(context, 1);
    }

    public UcCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources res = getResources();

        BUTTON_SIZE = (int) res.getDimension(R.dimen.check_box_button_size);
        TEXT_SIZE = (int) res.getDimension(R.dimen.check_box_text_size);
        TEXT_SPACING = (int) res.getDimension(R.dimen.check_box_text_spacing);

        init(context, 1);

    }

    @SuppressLint("NewApi")
    public UcCheckBox(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        Resources res = getResources();

        BUTTON_SIZE = (int) res.getDimension(R.dimen.check_box_button_size);
        TEXT_SIZE = (int) res.getDimension(R.dimen.check_box_text_size);
        TEXT_SPACING = (int) res.getDimension(R.dimen.check_box_text_spacing);
        init(context, 1);

    }

    private void init(Context context, int side) {
        checked = false;
        this.side = side;

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setFocusable(true);
        setClickable(true);

        icon = new ProImageView(context);
        icon.setFocusable(false);
        icon.setClickable(false);
        icon.setLayoutParams(new LayoutParams(BUTTON_SIZE, BUTTON_SIZE));

        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
        label.setPadding(0, 0, 0, 0);
        label.setFocusable(false);
        label.setClickable(false);

        // The label is added first so that it has the LayoutParams that setTextSpacing casts. The
        // icon then goes at index 0, before the label, when side is 1, and at index 1 otherwise.
        addView(label);
        addView(icon, this.side != 1 ? 1 : 0);

        setTextSpacing(TEXT_SPACING);

        // Hidden until setText receives non-empty text.
        label.setVisibility(View.GONE);

        updateIcon();

    }

    public void setText(CharSequence text) {
        // Null or empty text is ignored and leaves the label as it was, so this cannot hide a
        // label once it is shown.
        if (TextUtils.isEmpty(text) == false) {
            label.setVisibility(View.VISIBLE);
            label.setText(text);
        }
    }

    public CharSequence getText() {
        return label.getText();
    }

    public void setTextSpacing(int spacing) {
        // Only the margin field changes; with side 1 the margin is on the label's left, facing the
        // icon.
        if (currentTextSpacing != spacing) {
            currentTextSpacing = spacing;

            if (this.side == 1) {
                LayoutParams params = (LayoutParams) label.getLayoutParams();
                params.leftMargin = spacing;
            } else if (this.side == 2) {
                LayoutParams params = (LayoutParams) label.getLayoutParams();
                params.rightMargin = spacing;
            }
        }
    }

    public void setTextColor(int color) {
        label.setTextColor(color);
    }

    public void setTextSize(int unit, float textSize) {
        label.setTextSize(unit, textSize);
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current state again neither updates the icon nor calls the listener.
        if (this.checked != checked) {
            this.checked = checked;
            updateIcon();
            if (this.listener != null) {
                this.listener.onCheckedChanged(this, this.checked);
            }
        }
    }

    private void updateIcon() {
        // theme resource keys of the checked and unchecked icons
        int iconName = checked ? 1419849199 : 1592064446;
        // The image comes from the shared theme instance, so the icon follows that theme's
        // drawables.
        icon.setImage(InstanceCache.getInstance(ThemeSingleton.class).getDrawable(iconName));
    }

    public void setOnCheckStateChangedListener(UcCheckBoxListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
