/*
 * Lays out a round coloured icon button with a black title beneath it in a touch-effect frame.
 * setIcon and setTitle change the content. onMeasure derives both children's sizes and offsets
 * from the frame height and uses the width only as the title's available width.
 */
package com.welnetra.master.mainpage;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnetra.master.memboost.running.CircleButton;
import com.welnetra.ui.units.Dimens;
import com.welnetra.ui.units.Layouts;
import com.welnetra.ui.flux.util.compat.FrameLayoutCompatTouchEffect;

import mobi.dlclean.boost.R;

public class MainPageItemView extends FrameLayoutCompatTouchEffect {

	CircleButton circleButton;

	private TextView titleView;

	public MainPageItemView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		FrameLayout.LayoutParams params;

		this.circleButton = new CircleButton(context);
		params = new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP);
		this.circleButton.setLayoutParams(params);
		// Default fill colour, replaced whenever setIcon is called.
		this.circleButton.setColor(0xFF079950);

		this.titleView = new TextView(context);
		params = new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP);
		this.titleView.setLayoutParams(params);
		this.titleView.setTextColor(getResources().getColor(R.color.black));

		this.addView(this.circleButton);
		this.addView(this.titleView);
	}

	public void setIcon(int iconRes, int iconColor, int color) {
		this.circleButton.setColor(color);
		this.circleButton.setIcon(iconRes, iconColor);
	}

	public void setTitle(String text) {
		this.titleView.setText(text);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);

		// For height 100 this gives itemSize 65, top 40 and left (100-65)/2 = 17, which centres
		// the button across a square whose side is the height.
		int itemSize = Dimens.scaleRounded(height, 0.65f);

		int top = Dimens.scaleRounded(height, 0.4f);
		int left = (height - itemSize) / 2;

		Layouts.setSizeAndMargins(circleButton, itemSize, itemSize, new int[] {
				top, left });

		// Title metrics chain from itemSize. With itemSize 65, labelWidth is 29 and paddingTop 38;
		// the top offset becomes 40 + 65 + 26 = 131, and the left offset, scaled from 100 - 38 =
		// 62, is 28.
		int labelWidth = Dimens.scaleRounded(itemSize, 0.45f);
		int paddingTop = Dimens.scaleRounded(labelWidth, 1.3f);
		top = top + itemSize + Dimens.scaleRounded(itemSize, 0.4f);
		left = Dimens.scaleRounded(height - paddingTop, 0.45f);

		Layouts.setTextSizeAndMargins(titleView, labelWidth, width, paddingTop,
				new int[] { top, left });

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
