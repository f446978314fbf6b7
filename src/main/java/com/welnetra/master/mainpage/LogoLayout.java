/*
 * Builds a logo block of a home icon, an app-name title and an upper-cased slogan as children of a
 * touch-effect frame. The constructor creates the children once with zero-sized params and sets
 * the touch colours. onMeasure then derives every child's size and offsets from the height alone
 * and writes them into those params before the frame measures its children.
 */
package com.welnetra.master.mainpage;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnetra.base.AppContext;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.ui.units.Dimens;
import com.welnetra.ui.units.Fonts;
import com.welnetra.ui.units.Layouts;
import com.welnetra.ui.flux.util.compat.FrameLayoutCompatTouchEffect;
import com.welnetra.ui.view.ProImageView;

import mobi.dlclean.boost.R;

public class LogoLayout extends FrameLayoutCompatTouchEffect {

	private ProImageView icon;
	private TextView titleView;
	private TextView sloganView;

	public LogoLayout(Context context) {
		super(context);
		initViews(context);
		// Touch feedback fades from white at alpha 0x4f to fully transparent white.
		setHighlightColor(0x4fffffff);
		setEndColor(0x00ffffff);
	}

	private void initViews(Context context) {
		Resources resources = getResources();
		ThemeSingleton resRepo = InstanceCache
				.getInstance(ThemeSingleton.class);
		int whiteColor = resources.getColor(R.color.white);
		FrameLayout.LayoutParams params;

		this.icon = new ProImageView(context);
		params = Layouts.createFrameParams(0, 0);
		this.icon.setLayoutParams(params);
		this.icon.setDrawable(getResources().getDrawable(
				R.drawable.ic_toggle_home));

		this.titleView = new TextView(context);
		params = Layouts.createFrameParams(0, 0);
		this.titleView.setLayoutParams(params);
		this.titleView.setText(resources.getString(R.string.tight_app_name));
		this.titleView.setTextColor(whiteColor);
		this.titleView.setTypeface(Fonts.LIGHT);
		this.titleView.setSingleLine(true);

		this.sloganView = new TextView(context);
		params = Layouts.createFrameParams(0, 0, Gravity.START
				| Gravity.BOTTOM, new int[0]);
		params.gravity = Gravity.BOTTOM;
		this.sloganView.setLayoutParams(params);
		// Upper-casing uses the configured locale, so letter casing follows the device language
		// rather than the JVM default.
		this.sloganView.setText(resources.getString(R.string.app_slogan)
				.toUpperCase(AppContext.getConfiguration2().locale));
		this.sloganView.setTextColor(whiteColor);
		this.sloganView.setPadding(0, 0, 0, 0);
		this.sloganView.setGravity(Gravity.BOTTOM);
		this.sloganView.setTypeface(Fonts.BOLD);
		this.sloganView.setSingleLine(true);

		// Children are added in this order, so where they overlap the slogan draws above the title
		// and the title above the icon.
		this.addView(this.icon);
		this.addView(this.titleView);
		this.addView(this.sloganView);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int height = MeasureSpec.getSize(heightMeasureSpec);

		// For a height of 100 px the icon factor gives 88, labelWidth becomes (int)(88 / 1.3) =
		// 67, sloganWidth 42, labelLeft -13 and sloganLeft -4.
		int iconWidth = Dimens.scaleRounded(height, 0.88f);

		int labelWidth = (int) (iconWidth / 1.3f);
		int sloganWidth = (int) (Dimens.scaleRounded(height, 0.42f));

		int labelLeft = -Dimens.scaleRounded(labelWidth, 0.20f);
		// Both texts share a vertical offset of the whole height plus 8 dp, which clears the
		// height-by-height icon square.
		int labelTop = height + Dimens.dpToPx(8.0f);

		Layouts.setSizeAndMargins(icon, height, height, new int[0]);

		int sloganLeft = -Dimens.scaleRounded(sloganWidth, 0.1f);
		Layouts.setTextSizeAndMargins(titleView, labelWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT, iconWidth, new int[] {
						labelTop, labelLeft });
		Layouts.setTextSizeAndMargins(sloganView, (int) (sloganWidth / 1.3f),
				ViewGroup.LayoutParams.WRAP_CONTENT, sloganWidth, new int[] {
						labelTop, 0, 0, sloganLeft });

		// Child params are updated before super runs, so the frame measures the children with this
		// pass's values.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
