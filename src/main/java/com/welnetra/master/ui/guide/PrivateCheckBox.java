package com.welnetra.master.ui.guide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.ui.drawable.shape.RoundRectShape2;
import com.welnetra.ui.units.Dimens;
import com.welnetra.ui.vector.VectorDrawable;
import com.welnetra.ui.view.ProImageView;

import mobi.dlclean.boost.R;

/**
 * Row made of a square box icon and an optional label. Tapping the row toggles the checked state.
 */
public class PrivateCheckBox extends LinearLayout implements Checkable {

    /**
     * These are static, so each constructor reloads them before init reads them, and every
     * instance shares the same values.
     */
    private static int textSize;

    private static int defaultTextSpacing;

    private static int buttonSize;

    private boolean checked;

    private int textSpacing;

    private int side;

    private TextView textView;

    private ProImageView iconView;

    private CheckChangeListener listener;


    /**
     * Constructor that is called when inflating a view from XML.
     *
     * @param context given {@link Context} to allow resources access. Must not be null
     * @param attrs   A collection of attributes, as found associated with a tag in an XML document.
     */
    public PrivateCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources resources = getResources();
        buttonSize = (int) resources.getDimension(R.dimen.check_box_button_size);
        textSize = (int) resources.getDimension(R.dimen.check_box_text_size);
        defaultTextSpacing = (int) resources.getDimension(R.dimen.check_box_text_spacing);

        init(context, 1);
    }

    /**
     * Constructor that allows sub classes to set their own style.
     *
     * @param context      given {@link Context} to allow resources access. Must not be null
     * @param attrs        A collection of attributes, as found associated with a tag in an XML document.
     * @param defStyleAttr An attribute in the current theme that contains a reference to a style resource that
     *                     supplies default values for the view. Can be 0 to not look for defaults.
     */
    @SuppressLint("NewApi")
    public PrivateCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources resources = getResources();
        buttonSize = (int) resources.getDimension(R.dimen.check_box_button_size);
        textSize = (int) resources.getDimension(R.dimen.check_box_text_size);
        defaultTextSpacing = (int) resources.getDimension(R.dimen.check_box_text_spacing);

        init(context, 1);
    }



    /**
     * Constructor that is called from code.
     *
     * @param context given {@link Context} to allow resources access. Must not be null
     */
    public PrivateCheckBox(Context context) {
        super(context);

        Resources resources = getResources();
        buttonSize = (int) resources.getDimension(R.dimen.check_box_button_size);
        textSize = (int) resources.getDimension(R.dimen.check_box_text_size);
        defaultTextSpacing = (int) resources.getDimension(R.dimen.check_box_text_spacing);

        init(context, 1);
    }

    /**
     * The side value 1 puts the icon first, so the label's spacing becomes its left margin; any
     * other value puts the icon after the text.
     */
    private void init(Context context, int side) {
        this.checked = false;
        this.side = side;

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setFocusable(true);
        setClickable(true);

        // The children are neither clickable nor focusable, so taps reach this row and its
        // performClick.
        iconView = new ProImageView(context);
        iconView.setFocusable(false);
        iconView.setClickable(false);
        //noinspection SuspiciousNameCombination
        iconView.setLayoutParams(new LayoutParams(buttonSize, buttonSize));
        // The unchecked look is just this stroked outline; refreshIcon adds the check mark only
        // when checked.
        RoundRectShape2 normalDrawble = new RoundRectShape2();
        normalDrawble.setStrokeColor(getResources().getColor(R.color.secondary_textcolor));
        normalDrawble.setStrokeWidth(Dimens.dpToPx(1));
        normalDrawble.setFillColor(Color.TRANSPARENT);
        iconView.setBackgroundDrawable(normalDrawble);

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setPadding(0, 0, 0, 0);
        textView.setFocusable(false);
        textView.setClickable(false);

        addView(textView);
        addView(iconView, side == 1 ? 0 : 1);

        // This must run after addView(textView), which gives the text view the LinearLayout params
        // it edits.
        setTextSpacing(defaultTextSpacing);
        // The label stays hidden until setText gets non-empty text.
        textView.setVisibility(GONE);

        refreshIcon();
    }

    /**
     * Set the text after initialization.
     *
     * @param text to set
     */
    public void setText(CharSequence text) {
        // Null or empty text is ignored, so the previous text and its visibility stay as they
        // were.
        if (!TextUtils.isEmpty(text)) {
            textView.setVisibility(VISIBLE);
            textView.setText(text);
        }
    }

    public TextView getTextView(){
        return textView;
    }
    /**
     * Get this CheckBox's text value.
     */
    public CharSequence getText() {
        return textView.getText();
    }

    /**
     * Set the spacing between the text view and the check box. With side 1 the spacing is the
     * text view's left margin, with side 2 its right margin.
     *
     * @param spacing The spacing to set.
     */
    public void setTextSpacing(int spacing) {
        // textSpacing starts at 0, so a first call with 0 changes nothing.
        if (this.textSpacing != spacing) {
            this.textSpacing = spacing;
            if (side == 1) {
                LayoutParams textParams = (LayoutParams) textView.getLayoutParams();
                textParams.leftMargin = spacing;
            } else if (side == 2) {
                LayoutParams textParams = (LayoutParams) textView.getLayoutParams();
                textParams.rightMargin = spacing;
            }
        }
    }

    /**
     * Sets the text color.
     *
     * @param color the color to set
     */
    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * Sets the text view's font size
     *
     * @param unit The desired dimension unit.
     * @param size The desired size in the given units.
     */
    public void setTextSize(int unit, float size) {
        this.textView.setTextSize(unit, size);
    }

    @Override
    public void setChecked(boolean flag) {
        // The icon is redrawn and the listener notified only on a real change; repeated calls with
        // the same value are no-ops.
        if (checked != flag) {
            checked = flag;
            refreshIcon();
            if (listener != null) {
                listener.onCheckChanged(this, checked);
            }
        }
    }

    private void refreshIcon() {
        VectorDrawable drawable = (VectorDrawable) InstanceCache.getInstance(ThemeSingleton.class).getDrawable(1382066406);
        drawable.setTintColor(getResources().getColor(R.color.secondary_text_black));
        iconView.setVectorDrawable(checked ? drawable : null);
    }

    /**
     * Add a listener for the state change of the CheckBox
     */
    public void setOnCheckStateChangedListener(CheckChangeListener checkChangeListener) {
        this.listener = checkChangeListener;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        // Toggles before super.performClick, so an OnClickListener sees the new state.
        toggle();
        return super.performClick();
    }

}
