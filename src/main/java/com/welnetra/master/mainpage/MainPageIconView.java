/*
 * Shows one tinted vector icon centred in a touch-effect frame, sized in onMeasure to half of the
 * frame's shorter side. setIcon swaps the drawable at any time, and the owning MainPage is kept in
 * a package-visible field.
 */
package com.welnetra.master.mainpage;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.ui.units.Dimens;
import com.welnetra.ui.units.Layouts;
import com.welnetra.ui.flux.util.compat.FrameLayoutCompatTouchEffect;
import com.welnetra.ui.vector.VectorDrawable;
import com.welnetra.ui.view.ProImageView;

class MainPageIconView extends FrameLayoutCompatTouchEffect {

	private ProImageView icon;

	final MainPage page;

	public MainPageIconView(MainPage page, Context context) {
		super(context);
		this.page = page;
		// ViewGroups set the will-not-draw flag by default, and clearing it lets this frame's own
		// draw pass run.
		setWillNotDraw(false);
		initViews(context);
		initPaint();
	}

	private void initViews(Context context) {
		FrameLayout.LayoutParams params;
		this.icon = new ProImageView(context);
		params = new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP);
		this.icon.setLayoutParams(params);
		this.addView(this.icon);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);

		// A 200×120 frame gives iconSize 60 from the shorter side 120, left (200-60)/2 = 70 and
		// top (120-60)/2 = 30.
		int iconSize = Dimens.scaleRounded(width > height ? height : width,
				0.5f);
		int left = (width - iconSize) / 2;
		int top = (height - iconSize) / 2;

		Layouts.setSizeAndMargins(this.icon, iconSize, iconSize, new int[] {
				left, top });

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void initPaint() {
	}

	public void setIcon(int iconRes, int color) {
		ThemeSingleton resRepo = InstanceCache
				.getInstance(ThemeSingleton.class);
		// iconRes must resolve to a VectorDrawable in the theme cache, or the cast throws
		// ClassCastException; the view shows the drawable that setTintColor returns.
		this.icon.setDrawable(((VectorDrawable) resRepo
				.getDrawable(iconRes)).setTintColor(color));
	}

}
