/*
 * Draws a white share card with a faint background vector, a title, a subtitle and a bottom action
 * bar made of a pressable button, a corner image and an upper-cased label. The constructor builds
 * the views, wires the click and hides the three action-bar views. onMeasure sizes everything from
 * the card's width and height. animateIn reads laid-out heights and brings the hidden views in one
 * after another.
 */
package com.welnetra.master.mainpage;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnetra.base.AppContext;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.master.ui.shape.ViewUtils;
import com.welnetra.ui.flux.animation.ViewTransformHelper;
import com.welnetra.ui.flux.animation2.AnimatorSet;
import com.welnetra.ui.flux.animation2.AnimationSet2;
import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.flux.animation2.TransitionListener;
import com.welnetra.ui.flux.easing.DpUtils;
import com.welnetra.ui.flux.util.compat.FrameLayoutCompat;
import com.welnetra.ui.units.Dimens;
import com.welnetra.ui.units.Fonts;
import com.welnetra.ui.units.Layouts;
import com.welnetra.ui.vector.VectorDrawable;
import com.welnetra.ui.view.ProImageView;

import mobi.dlclean.boost.R;

public class ShareView extends FrameLayoutCompat {

	private ProImageView backgroundImage;

	private TextView titleView;

	private TextView subTitleView;
	FrameLayout fireButton;
	TextView actionLabel;
	ProImageView cornerImage;

	/**
	 * The listener is held apart from the button, so it can be set or replaced after construction;
	 * while it is null, clicks do nothing, and the card itself is passed to it.
	 */
	View.OnClickListener fireListener;

	public ShareView(Context context) {
		// default background vector id
		this(context, 1379427982);
	}

	private void hideViews() {
		ViewTransformHelper.setVisibility(fireButton, View.INVISIBLE);
		ViewTransformHelper.setVisibility(actionLabel, View.INVISIBLE);
		ViewTransformHelper.setVisibility(cornerImage, View.INVISIBLE);
	}

	private void setupClick() {
		fireButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				if (fireListener != null) {
					fireListener.onClick(ShareView.this);
				}
			}
		});
	}

	public ShareView(Context context, int iconRes) {
		super(context);

		// initViews must run first because setupClick and hideViews dereference the views it
		// creates.
		initViews(context, iconRes);
		setupClick();
		hideViews();
	}

	private void initViews(Context context, int iconRes) {
		Resources res = getResources();
		ThemeSingleton resRepo = InstanceCache
				.getInstance(ThemeSingleton.class);
		int titleColor = res.getColor(R.color.page_background);
		setBackgroundColor(res.getColor(R.color.white));

		this.titleView = new TextView(context);
		Layouts.setFrameSize(this.titleView, 0, 0);
		this.titleView.setTextColor(titleColor);
		this.titleView.setTypeface(Fonts.BOLD);

		this.subTitleView = new TextView(context);
		Layouts.setFrameSize(this.subTitleView, 0, 0);
		this.subTitleView.setTextColor(res.getColor(R.color.black));
		this.subTitleView.setTypeface(Fonts.REGULAR);

		this.cornerImage = new ProImageView(context);
		this.cornerImage.setDrawable(res.getDrawable(R.drawable.share_corner));
		Layouts.setFrameParams(this.cornerImage, 0, 0, Gravity.BOTTOM
				| Gravity.END);

		this.actionLabel = new TextView(context);
		Layouts.setFrameParams(this.actionLabel, 0, 0, Gravity.BOTTOM
				| Gravity.END);
		this.actionLabel.setText(res.getString(R.string.go).toUpperCase(
				AppContext.getConfiguration2().locale));
		this.actionLabel.setTextColor(res.getColor(R.color.white));
		this.actionLabel.setTypeface(Fonts.BOLD);

		this.backgroundImage = new ProImageView(context);
		Layouts.setFrameSize(this.backgroundImage, 0, 0);
		VectorDrawable drawable = ((VectorDrawable) resRepo
				.getDrawable(iconRes));
		// The mask keeps the RGB and limits alpha to the bits of 0x30, so an opaque title colour
		// becomes a faint tint; iconRes must resolve to a VectorDrawable or the cast fails.
		drawable.setTintColor(titleColor & 0x30ffffff);
		this.backgroundImage.setDrawable(drawable);

		this.fireButton = new FrameLayout(context);
		Layouts.setFrameParams(this.fireButton, 0, 0, Gravity.BOTTOM
				| Gravity.START);
		ViewUtils.setBackgroundKeepPadding(this.fireButton,
				ViewUtils.createPressedDrawable(R.color.page_background,
						R.color.button_pressed));

		// Add order sets drawing order: the background vector lies beneath everything, and the
		// action label is added after the fire button so it draws over it.
		this.addView(this.backgroundImage);
		this.addView(this.titleView);
		this.addView(this.subTitleView);
		this.addView(this.cornerImage);
		this.addView(this.fireButton);
		this.addView(this.actionLabel);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);

		// For a 400×500 card: titleWidth 40, titleHeight 52, titleTop 30, paddingLeft 16, so the
		// subtitle starts at 52 + 30 + 30 = 112.
		int titleWidth = Dimens.scaleRounded(height, 0.08f);
		int titleHeight = Dimens.scaleRounded(titleWidth, 1.3f);
		int titleTop = Dimens.scaleRounded(height, 0.06f);

		int paddingLeft = Dimens.scaleRounded(width, 0.04f);
		Layouts.setTextSizeAndMargins(this.titleView, titleWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT, titleHeight, new int[] {
						paddingLeft, titleTop });

		int subTitleTop = titleHeight
				+ (titleTop + Dimens.scaleRounded(height, 0.06f));
		titleWidth = Dimens.scaleRounded(titleWidth, 0.65f);
		titleHeight = Dimens.scaleRounded(titleWidth, 1.3f);
		Layouts.setTextSizeAndMargins(this.subTitleView, titleHeight, width
				- paddingLeft * 2, ViewGroup.LayoutParams.WRAP_CONTENT,
				new int[] { paddingLeft, subTitleTop });

		// The action bar takes a quarter of the height, 125 px for a 500 px card, and the label,
		// the corner image and the vertical centring below all derive from it.
		int fireHeight = height / 4;
		Layouts.setSizeAndMargins(this.fireButton, width, fireHeight,
				new int[0]);

		int labelHeight = Dimens.scaleRounded(fireHeight, 0.35f);
		int labelWidth = Dimens.scaleRounded(labelHeight, 1.3f);
		int labelTop = (fireHeight - labelWidth) / 2;
		int labelPaddingRight = Dimens.scaleRounded(width, 0.125f);
		Layouts.setTextSizeAndMargins(this.actionLabel, labelHeight,
				ViewGroup.LayoutParams.WRAP_CONTENT, labelWidth, new int[] {
						0, 0, labelPaddingRight, labelTop });
		// The label is measured here, before super.onMeasure, because this same pass needs its
		// width to place the corner image; that width is capped at half the card.
		this.actionLabel.measure(MeasureSpec.makeMeasureSpec(width / 2,
				MeasureSpec.AT_MOST), labelWidth);
		int labelRealWidth = this.actionLabel.getMeasuredWidth();

		int cornerHeight = Dimens.scaleRounded(height, 0.3f);

		int cornerTop = fireHeight - 2;
		int intrinsicWidth = this.cornerImage.getDrawable()
				.getIntrinsicWidth();
		int intrinsicHeigth = this.cornerImage.getDrawable()
				.getIntrinsicHeight();
		int realWidth = 0;
		// A drawable without intrinsic size reports non-positive dimensions, so the width stays 0
		// instead of dividing by zero; otherwise the aspect ratio is kept, e.g. 40×20 at
		// cornerHeight 150 gives 300.
		if (intrinsicWidth > 0 && intrinsicHeigth > 0) {
			realWidth = (int) (intrinsicWidth * cornerHeight * 1.0f / intrinsicHeigth);
		}
		// Shifting the margin by the width difference makes the corner and the label, both gravity
		// BOTTOM|END, reach equally far from the right edge: with padding 50, label width 40 and
		// corner width 120, the margin is -30 and both extend to 90.
		int cornerPaddingRight = labelPaddingRight
				- (realWidth - labelRealWidth);
		Layouts.setSizeAndMargins(this.cornerImage, realWidth, cornerHeight,
				new int[] { 0, 0, cornerPaddingRight, cornerTop });

		int vectorSize = width / 4;
		// Negative offsets push the background vector partly outside the card's top-left corner.
		int vectorTop = -Dimens.scaleRounded(vectorSize, 0.1f);
		int vectorLeft = -Dimens.scaleRounded(vectorSize, 0.2f);
		Layouts.setSizeAndMargins(this.backgroundImage, vectorSize, vectorSize,
				new int[] { vectorLeft, vectorTop });

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void animateIn() {
		// Heights come from the last layout, so calling this before the card is laid out gives 0
		// for both.
		final int fireButtonHeight = fireButton.getHeight();
		final int height = fireButtonHeight + this.cornerImage.getHeight();
		// Each hidden view gets one transition with the same values; the corner and label strides
		// of 33 and 66 make them follow the fire button in turn, and each view becomes visible
		// only when its transition starts.
		AnimationSet2.sequence(new Transition[] {
				AnimatorSet
						.createFor(2, new Object[] { this.fireButton })
						.setTarget(height)
						.setOrder(300 + 233)
						.setTarget(DpUtils.dp(6.0f))
						.addListener2(new TransitionListener() {
							@Override
							public void onStart(Transition _transition) {
								ViewTransformHelper.setVisibility(fireButton,
										View.VISIBLE);
							}
						}),

				AnimatorSet
						.createFor(2, new Object[] { this.cornerImage })
						.setTarget(height)
						.setOrder(300 + 233)
						.setStride(33)
						.setTarget(DpUtils.dp(6.0f))
						.addListener2(new TransitionListener() {
							@Override
							public void onStart(Transition _transition) {
								ViewTransformHelper.setVisibility(cornerImage,
										View.VISIBLE);
							}
						}),
				AnimatorSet
						.createFor(2, new Object[] { this.actionLabel })
						.setTarget(height)
						.setOrder(300 + 233)
						.setStride(33 * 2)
						.setTarget(DpUtils.dp(6.0f))
						.addListener2(new TransitionListener() {
							@Override
							public void onStart(Transition _transition) {
								ViewTransformHelper.setVisibility(actionLabel,
										View.VISIBLE);
							}
						})

		}).reverse2();
	}

	public void setFireListener(View.OnClickListener listener) {
		this.fireListener = listener;
	}

	public void setTitle(String text) {
		this.titleView.setText(text);
	}

	public void setSubtitle(String text) {
		this.subTitleView.setText(text);
	}
}
