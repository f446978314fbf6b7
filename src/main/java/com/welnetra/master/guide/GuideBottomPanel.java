/*
 * Builds the white bottom area of a guide page: a pre-checked check box centred above a row of two
 * equal-width buttons, with the left one outlined and the right one filled. The constructor
 * creates the views first, then styles them, then labels them. That order matters because the
 * styling and text steps call methods on fields that only the layout step creates. Callers reach
 * the check box and both buttons through the getters to attach their own listeners.
 */
package com.welnetra.master.guide;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welnetra.master.ui.shape.ViewUtils;
import com.welnetra.master.ui.view.PageButton;
import com.welnetra.master.ui.view.SquareCheckBox;
import com.welnetra.ui.drawable.shape.RoundRectShape2;
import com.welnetra.ui.units.Dimens;

import mobi.dlclean.boost.R;

public class GuideBottomPanel extends FrameLayout {
	private SquareCheckBox checkBox;
	private PageButton leftButton;
	private PageButton rightButton;
	private Context context;

	public GuideBottomPanel(Context context) {
		super(context);
		this.context = context;

		buildLayout();
		applyStyles();
		setTexts();
	}

	private void setTexts() {
		Resources resources = getResources();
		checkBox.setText(resources.getString(R.string.join_ux_program));
		// These calls overwrite the labels that styleButton already set from the same string
		// resources, so the two places must be kept in step.
		leftButton.setText(resources.getString(R.string.skip));
		rightButton.setText(resources.getString(R.string.try_now));
	}

	private void applyStyles() {
		setBackgroundColor(getResources().getColor(R.color.white));
		checkBox.setTextSize(Dimens.dpToPx(14));
		styleButton(leftButton, false);
		styleButton(rightButton, true);
	}

	/**
	 * A filled button gets white text on a pressed-state background built from the button colours.
	 * Otherwise the text takes the page background colour, and the default pressed drawable gets a
	 * 1-pixel outline in that same colour. Both paths then round the corners with the same small
	 * corner-radius dimension.
	 */
	private void styleButton(PageButton button, boolean filled) {
		int textResId;
		RoundRectShape2 drawable;
		int textColorResId = R.color.page_background;

		Resources resources = context.getResources();
		// This value is in pixels and is used for both corner-radius arguments below.
		int cornorRadius = resources.getDimensionPixelSize(R.dimen.button_round_corner_small_size);
		if (filled) {
			textResId = R.string.try_now;
			textColorResId = R.color.white;
			drawable = ViewUtils.createPressedDrawable(
					R.color.button_normal, R.color.button_pressed);
		} else {
			textResId = R.string.skip;
			drawable = ViewUtils.createPressedDrawableDefault();
			drawable.setStrokeColor(resources.getColor(R.color.page_background));
			drawable.setStrokeWidth(1);
		}

		button.setText(textResId);
		button.setTextColor(resources.getColor(textColorResId));
		drawable.setCornerRadii(cornorRadius, cornorRadius);
		button.setBackgroundDrawable(drawable);
	}

	/**
	 * Nests the views as this FrameLayout, then a vertical LinearLayout with 20dp side padding,
	 * holding the check box and then a horizontal row of the two buttons.
	 */
	private void buildLayout() {
		checkBox = new SquareCheckBox(context);
		checkBox.setChecked(true);

		leftButton = new PageButton(context);
		rightButton = new PageButton(context);

		// Build row to contain the left button and right button.
		LinearLayout buttonsLayout = new LinearLayout(context);
		buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params;
		// Width 0 with weight 1 on both buttons splits the row's free width equally. The 15dp
		// right margin on the left button forms the gap between them and is taken out before the
		// split. For example, a 320-pixel row at density 1 leaves 305 pixels, so each button gets
		// about 152.
		params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		params.rightMargin = Dimens.dpToPx(15);
		buttonsLayout.addView(leftButton, params);
		params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		buttonsLayout.addView(rightButton, params);

		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setPadding(
				Dimens.dpToPx(20), 0, Dimens.dpToPx(20), 0);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Centres the wrap-content check box horizontally, with 25dp above it and 28dp below it,
		// ahead of the full-width button row.
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.topMargin = Dimens.dpToPx(25);
		params.bottomMargin = Dimens.dpToPx(28);
		contentLayout.addView(checkBox, params);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLayout.addView(buttonsLayout, params);

		addView(contentLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * These getters return the views created in buildLayout, which are non-null once the
	 * constructor has returned.
	 */
	public SquareCheckBox getCheckBox() {
		return checkBox;
	}

	/**
	 * The button is returned as a plain Button, so callers do not depend on PageButton.
	 */
	public Button getLeftButton() {
		return leftButton;
	}

	public Button getRightButton() {
		return rightButton;
	}
}
