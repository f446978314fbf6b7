/*
 * Builds a white panel in code: a title, a scrolling message, an optional check box, a bottom
 * button bar with cancel and confirm buttons, and a corner icon. Children are created with
 * zero-size placeholder params. onMeasure then sizes every child as fractions of the size it is
 * offered before FrameLayout measures them. The bar and both buttons start invisible. animateIn
 * runs a sequence of transitions that makes each one visible as its transition starts. Click and
 * check listeners go straight onto the buttons and the check box.
 */
package com.welnetra.master.ui.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.master.ui.shape.ViewUtils;
import com.welnetra.master.ui.view.UcCheckBox;
import com.welnetra.master.ui.view.UcCheckBoxListener;
import com.welnetra.ui.flux.animation.ViewTransformHelper;
import com.welnetra.ui.flux.animation2.AnimationSet2;
import com.welnetra.ui.flux.animation2.AnimatorSet;
import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.flux.animation2.TransitionListener;
import com.welnetra.ui.flux.easing.DpUtils;
import com.welnetra.ui.flux.util.compat.FrameLayoutCompat;
import com.welnetra.ui.flux.util.compat.TextViewCompatTouchEffect;
import com.welnetra.ui.units.Dimens;
import com.welnetra.ui.units.Fonts;
import com.welnetra.ui.units.Layouts;
import com.welnetra.ui.view.ProImageView;

import mobi.dlclean.boost.R;

public class DialogView extends FrameLayoutCompat {
	public TextView titleView;

	private ProImageView iconView;
	public TextView messageView;
	public TextViewCompatTouchEffect confirmButton;
	public TextViewCompatTouchEffect cancelButton;
	private ScrollView scrollView;
	public UcCheckBox checkBox;

	FrameLayout overlayLayout;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);

		// For a 918 by 734 px panel, the title text is about 59 px in a 77 px line with a 44 px
		// top gap, and the side padding is about 37 px.
		int titleTextSize = Dimens.scaleRounded(height, .08f);
		final int titleHeight = Dimens.scaleRounded(titleTextSize, 1.3f);
		final int titleTop = Dimens.scaleRounded(height, .06f);
		final int sidePadding = Dimens.scaleRounded(width, .04f);
		Layouts.setTextSizeAndMargins(titleView, titleTextSize, ViewGroup.LayoutParams.WRAP_CONTENT, titleHeight, sidePadding, titleTop);

		int titleBottom = Dimens.scaleRounded(height, .06f);
		int messageTextSize = Dimens.scaleRounded(titleTextSize, .85f);
		// The message scroller starts below the title line plus both title gaps: about 77 + 88 =
		// 165 px in the example.
		final int scrollTop = titleHeight + (titleTop + titleBottom);

		Fonts.setTextSizePx(messageView, messageTextSize);

		// the bottom quarter holds the button bar
		final int buttonSpace = height / 4;
		Layouts.setSizeAndMargins(overlayLayout, width, buttonSpace);

		// Height left after the bar, the title area and a gap of a tenth of the bar: about 734 -
		// 183 - 165 - 18 = 368 px.
		int scrollHeight = height - buttonSpace - scrollTop - buttonSpace / 10;
		// The check box is laid out only when it has text. It then sits above the bar, at nine
		// eighths of the bar height from the bottom, and its height comes out of the scroller.
		if (!TextUtils.isEmpty(checkBox.getText())) {
			int checkHeight = Dimens.scaleRounded(width, 0.1f);
			final int checkY = buttonSpace / 8 + buttonSpace;
			Layouts.setSizeAndMargins(checkBox, ViewGroup.LayoutParams.MATCH_PARENT, checkHeight, sidePadding, 0, 0, checkY);
			scrollHeight -= checkHeight;
		}
		Layouts.setSizeAndMargins(scrollView, ViewGroup.LayoutParams.MATCH_PARENT, scrollHeight, sidePadding, scrollTop);

		// Button text is 35% of the bar height: about 64 px text in an 83 px line for a 183 px
		// bar.
		final int buttonTextSize = Dimens.scaleRounded(buttonSpace, .35f);
		final int buttonTextHeight = Dimens.scaleRounded(buttonTextSize, 1.3f);
		final int buttonVSpace = (buttonSpace - buttonTextHeight) / 2;
		final int buttonSideSpace = Dimens.scaleRounded(width, .1f);
		Layouts.setTextSizeAndMargins(confirmButton, buttonTextSize, ViewGroup.LayoutParams.WRAP_CONTENT, buttonSpace);
		// Measured with an unspecified width so getMeasuredWidth gives the text's natural width.
		// The text size must already be set, so this follows setTextSizeAndMargins.
		confirmButton.measure(0, buttonTextHeight);

		int confirmWidth = confirmButton.getMeasuredWidth();
		int buttonOkRight = buttonSideSpace + (buttonSideSpace + confirmWidth);
		Layouts.setTextSizeAndMargins(cancelButton, buttonTextSize, ViewGroup.LayoutParams.WRAP_CONTENT, buttonTextHeight);
		cancelButton.measure(0, buttonTextHeight);
		int cancelWidth = cancelButton.getMeasuredWidth();

		int space = Dimens.scaleRounded(width, .1f);
		// Free width is split in three and capped at a tenth of the panel width. With buttons 150
		// and 200 px wide, (918 - 350) / 3 = 189 is cut to about 92.
		int extraPadding = (width - confirmWidth - cancelWidth) / 3;
		if (extraPadding > space) {
			extraPadding = space;
		}

		// Cancel shares confirm's bottom-end gravity, so it is given a margin of confirm's natural
		// width plus 1.5 times the padding: about 150 + 138 = 288 px.
		int buttonsLeft = Dimens.scaleRounded(extraPadding, 1.5f) + confirmWidth;
		// Each button widens by twice the padding around its own text width, for example 150 + 184
		// = 334 px.
		Layouts.setTextSizeAndMargins(confirmButton, buttonTextSize, confirmWidth + extraPadding * 2, buttonSpace);
		Layouts.setTextSizeAndMargins(cancelButton, buttonTextSize, extraPadding * 2 + cancelWidth, buttonSpace, 0, 0, buttonsLeft);

		// The icon is a fifth of the panel width, and its negative margins of 12% of that size
		// (about 22 px of 183) push it partly outside the panel.
		int size = width / 5;
		int top = -Dimens.scaleRounded(size, .12f);
		int left = -Dimens.scaleRounded(size, .12f);
		Layouts.setSizeAndMargins(iconView, size, size, left, top);

		// Runs last so FrameLayout measures children with the params just set above.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public DialogView(Context context) {
		super(context);
		initViews(context);
		// Must follow initViews, which creates the views it hides.
		hideButtons();
	}

	private void hideButtons() {
		ViewTransformHelper.setVisibility(overlayLayout, View.INVISIBLE);
		ViewTransformHelper.setVisibility(cancelButton, View.INVISIBLE);
		ViewTransformHelper.setVisibility(confirmButton, View.INVISIBLE);
	}

	private void initViews(Context context) {
		Resources res = getResources();

		ThemeSingleton themeSingleton = InstanceCache.getInstance(ThemeSingleton.class);

		final int textColor = res.getColor(R.color.page_background);
		setBackgroundColor(res.getColor(R.color.white));

		titleView = new TextView(context);
		// Zero sizes are placeholders that onMeasure replaces.
		Layouts.setFrameSize(titleView, 0, 0);
		titleView.setTextColor(textColor);
		titleView.setTypeface(Fonts.BOLD);

		messageView = new TextView(context);
		Layouts.setFrameSize(messageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		messageView.setTextColor(res.getColor(R.color.black));
		messageView.setTypeface(Fonts.REGULAR);

		scrollView = new ScrollView(context);
		Layouts.setFrameSize(scrollView, 0, 0);
		scrollView.addView(messageView);

		checkBox = new UcCheckBox(context);
		Layouts.setFrameParams(checkBox, 0, 0, Gravity.BOTTOM | Gravity.START);
		checkBox.setTextColor(res.getColor(R.color.secondary_textcolor));

		cancelButton = new TextViewCompatTouchEffect(context);
		Layouts.setFrameParams(cancelButton, 0, 0, Gravity.BOTTOM | Gravity.END);
		cancelButton.setTextColor(res.getColor(R.color.white));
		cancelButton.setTypeface(Fonts.BOLD);
		cancelButton.setBaseColor(0x4fffffff);
		cancelButton.setHighlightColor(0x00ffffff);
		cancelButton.setEffectType(3);
		cancelButton.setGravity(Gravity.CENTER);

		confirmButton = new TextViewCompatTouchEffect(context);
		Layouts.setFrameParams(confirmButton, 0, 0, Gravity.BOTTOM | Gravity.END);
		// This default label is overwritten by CustomDialog.bindViews, which sets confirmText
		// (empty unless set).
		confirmButton.setText(res.getString(R.string.go).toUpperCase());
		confirmButton.setTextColor(res.getColor(R.color.white));
		confirmButton.setTypeface(Fonts.BOLD);
		confirmButton.setBaseColor(0x4fffffff);
		confirmButton.setHighlightColor(0x00ffffff);
		confirmButton.setEffectType(3);
		confirmButton.setGravity(Gravity.CENTER);

		iconView = new ProImageView(context);
		Layouts.setFrameSize(iconView, 0, 0);

		overlayLayout = new FrameLayout(context);
		Layouts.setFrameParams(overlayLayout, 0, 0, Gravity.BOTTOM | Gravity.START);
		// The bar's background has a pressed state drawn in button_pressed.
		ViewUtils.setBackgroundKeepPadding(overlayLayout,
				ViewUtils.createPressedDrawable(R.color.page_background, R.color.button_pressed));

		// Order of addView sets drawing order, so the buttons draw over the bar and the icon draws
		// beneath everything else.
		addView(iconView);
		addView(titleView);
		addView(scrollView);
		addView(checkBox);
		addView(overlayLayout);
		addView(cancelButton);
		addView(confirmButton);
	}

	public void animateIn() {

		// Read when called, so it is 0 if the bar has not been laid out yet; all three transitions
		// use it as their target.
		int height = overlayLayout.getHeight();

		AnimationSet2.sequence(new Transition[] {
						AnimatorSet.createFor(2, overlayLayout)
						           .setTarget(height)
						           .setOrder(533)
						           .setFrom(DpUtils.decelerate(6.0f))
						           .addListener2(new TransitionListener() {
							           @Override
							           public void onStart(Transition transition) {
								           // Visibility is restored only when this transition
								           // starts, so each view stays hidden until its turn in
								           // the sequence.
								           ViewTransformHelper.setVisibility(overlayLayout, View.VISIBLE);
							           }
						           }),
						AnimatorSet.createFor(2, cancelButton)
						           .setTarget(height)
						           .setOrder(533)
						           .setStride(66)
						           .setFrom(DpUtils.decelerate(6.0f))
						           .addListener2(new TransitionListener() {
							           @Override
							           public void onStart(Transition transition) {
								           ViewTransformHelper.setVisibility(cancelButton, View.VISIBLE);
							           }
						           }),
						AnimatorSet.createFor(2, confirmButton)
						           .setTarget(height)
						           .setOrder(533)
						           .setStride(66)
						           .setFrom(DpUtils.decelerate(6.0f))
						           .addListener2(new TransitionListener() {
							           @Override
							           public void onStart(Transition transition) {
								           ViewTransformHelper.setVisibility(confirmButton, View.VISIBLE);
							           }
						           }),
				})
				            .setOrder(100)
				            .start();
	}

	public void setCancelListener(OnClickListener button) {
		cancelButton.setOnClickListener(button);
	}

	public void setDismissListener(OnClickListener button) {
	}

	public void setConfirmListener(OnClickListener button) {
		confirmButton.setOnClickListener(button);
	}

	public void setCheckListener(UcCheckBoxListener listener) {
		checkBox.setOnCheckStateChangedListener(listener);
	}
}
