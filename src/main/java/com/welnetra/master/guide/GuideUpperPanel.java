/*
 * Builds the upper part of the guide as a FrameLayout that stacks a full-width image view with a
 * white title and a white two-line description laid over it, both centred horizontally. The
 * constructor creates the three views, styles them and sets their texts before it adds them, so
 * each step works on views that already exist.
 */
package com.welnetra.master.guide;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnetra.base.Asserts;
import com.welnetra.ui.units.Dimens;
import com.welnetra.ui.units.Layouts;
import com.welnetra.ui.view.ProImageView;

import mobi.dlclean.boost.R;

public class GuideUpperPanel extends FrameLayout {
	private ProImageView iconView;
	private TextView titleView;
	private TextView descriptionView;
	private Context context;

	public GuideUpperPanel(Context context) {
		super(context);
		this.context = context;

		createViews();
		applyStyles();
		setTexts();
		addChildViews();
	}

	private void addChildViews() {
		// The icon view is added first, so the title and description, which FrameLayout draws
		// after it, appear on top of it.
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(iconView, params);

		params = Layouts.createFrameParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL,
				0, Dimens.dpToPx(25));
		addView(titleView, params);

		// The description is capped at two lines inside a 280dp-wide box, and setGravity below
		// centres each line.
		descriptionView.setMaxLines(2);
		params = Layouts.createFrameParams(
				Dimens.dpToPx(280), LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL,
				0, Dimens.dpToPx(80));
		descriptionView.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(descriptionView, params);
	}

	private void setTexts() {
		Resources resources = getResources();
		titleView.setText(resources.getString(R.string.settings_notification_toggle));
        descriptionView.setText(resources.getString(R.string.toggle_guide_desc));
	}

	private void applyStyles() {
		Resources resources = getResources();
		Asserts.checkStateWithMessage(resources != null, "need resource");
		titleView.setTextColor(resources.getColor(R.color.white));
		// The unit is given as COMPLEX_UNIT_PX because dpToPx already converts 20dp to pixels. The
		// plain setTextSize(float) would treat the number as sp and scale it a second time.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.dpToPx(20));
		descriptionView.setTextColor(resources.getColor(R.color.white));
	}

	private void createViews() {
		iconView = new ProImageView(context);
		titleView = new TextView(context);
		descriptionView = new TextView(context);
	}
}
