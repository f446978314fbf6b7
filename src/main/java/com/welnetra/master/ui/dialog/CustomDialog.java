/*
 * Builds a full-screen Android dialog whose setters only store a title, message, button texts and
 * listeners, and return this so calls can chain. Each show() builds a new DialogView and hands it
 * the listeners. bindViews copies the texts in, uppercasing the title and button labels. The view
 * is centred in a transparent frame that covers the window, and its entrance animation starts once
 * the window is shown. Because fields are read only inside show(), a setter called later takes
 * effect on the next show().
 */
package com.welnetra.master.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.welnetra.base.AppContext;
import com.welnetra.master.ui.view.UcCheckBoxListener;
import com.welnetra.ui.units.Dimens;
import com.welnetra.ui.units.Layouts;
import com.welnetra.ui.flux.util.compat.FrameLayoutCompat;

import mobi.dlclean.boost.R;

public class CustomDialog extends Dialog {

	/**
	 * Transparent frame used as the window's content view; the DialogView is its only child,
	 * centred inside it.
	 */
	private FrameLayoutCompat contentLayout;

	private CharSequence title;
	private CharSequence message;
	private CharSequence cancelText;
	private CharSequence confirmText;
	private CharSequence checkText;

	private View.OnClickListener cancelListener;

	private View.OnClickListener dismissListener;
	private View.OnClickListener confirmListener;

	private UcCheckBoxListener checkListener;

	public CustomDialog(Context context) {
		super(context, R.style.custom_dialog);
		init(context);
	}

	/**
	 * Replaced on every show(); the on-show callback reads this field, so it always animates the
	 * newest view.
	 */
	DialogView dialogView = null;

	private void init(Context context) {
		setDefaults();
		contentLayout = new FrameLayoutCompat(context);
		contentLayout.setBackgroundColor(0x00000000);
	}

	/**
	 * The window is stretched to match_parent on both axes so contentLayout spans the screen and
	 * can centre the smaller panel.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
	}

	private void setDefaults() {
		// title, cancelText and confirmText get non-null defaults because bindViews calls
		// toString() on them, so passing null to their setters makes show() throw; message and
		// checkText may stay null.
		title = getContext().getResources().getString(R.string.dialog_title_tip);
		cancelText = "";
		confirmText = "";
	}

	/**
	 * 设置标题
	 * @param resId 标题文本ID
	 */
	public CustomDialog setTitleText(int resId) {
		// Resolved through the application context, while setConfirmText uses the dialog's own
		// context.
		return setTitleText(AppContext.getAppContext().getResources().getString(resId));
	}

	/**
	 * 设置标题
	 * @param titleText 标题文本
	 */
	public CustomDialog setTitleText(CharSequence titleText) {
		title = titleText;
		return this;
	}

	/**
	 * 设置内容
	 * @param resId 内容文本ID
	 */
	public CustomDialog setMessage(int resId) {
		return setMessage(AppContext.getAppContext().getResources().getString(resId));
	}

	/**
	 * 设置内容
	 * @param msg 内容文本
	 */
	public CustomDialog setMessage(CharSequence msg) {
		message = msg;
		return this;
	}

	/**
	 * 设置取消键文本
	 * @param resId 取消键文本ID
	 */
	public CustomDialog setCancelText(int resId) {
		return setCancelText(AppContext.getAppContext().getString(resId));
	}

	/**
	 * 设置取消键文本
	 * @param text 取消键文本
	 */
	public CustomDialog setCancelText(CharSequence text) {
		cancelText = text;
		return this;
	}

	/**
	 * 设置确定键文本
	 * @param resId 确定键文本ID
	 */
	public CustomDialog setConfirmText(int resId) {
		return setConfirmText(getContext().getResources().getString(resId));
	}

	/**
	 * 设置确定键文本
	 * @param text 确定键文本
	 */
	public CustomDialog setConfirmText(CharSequence text) {
		confirmText = text;
		return this;
	}

	/**
	 * 设置取消键监听
	 * @param cancel 监听器
	 */
	public CustomDialog setCancelListener(View.OnClickListener cancel) {
		cancelListener = cancel;
		return this;
	}

	/**
	 * 设置确定键监听
	 * @param confirm 监听器
	 */
	public CustomDialog setConfirmListener(View.OnClickListener confirm) {
		confirmListener = confirm;
		return this;
	}

	@Override
	public void show() {

		// A fresh view runs its constructor again, so hideButtons puts the bar and buttons back to
		// invisible before animateIn.
		dialogView = new DialogView(getContext());
		dialogView.setCancelListener(cancelListener);
		dialogView.setDismissListener(dismissListener);
		dialogView.setConfirmListener(confirmListener);
		dialogView.setCheckListener(checkListener);

		bindViews(dialogView);
		contentLayout.setLayoutParams(Layouts.createFrameParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(contentLayout);

		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Panel is 85% of the display width, and its height is 80% of that width: a 1080 px wide
		// display gives about 918 by 734 px.
		int dialogWidth = Dimens.scaleRounded(dm.widthPixels, .85f);
		int dialogHeight = Dimens.scaleRounded(dialogWidth, .8f);
		// Removes the view from an earlier show() so repeated calls do not stack panels in the
		// frame.
		contentLayout.removeAllViews();
		contentLayout.addView(dialogView, Layouts.createFrameParams(dialogWidth, dialogHeight, Gravity.CENTER));
		// animateIn reads the button bar's height, so it waits until the window is shown instead
		// of running here.
		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				dialogView.animateIn();
			}
		});
		super.show();
	}

	private void bindViews(DialogView view) {
		// The labels are uppercased with the default locale. An empty checkText leaves the check
		// box out of DialogView's layout.
		view.titleView.setText(title.toString().toUpperCase());
		view.messageView.setText(message);
		view.cancelButton.setText(cancelText.toString().toUpperCase());
		view.confirmButton.setText(confirmText.toString().toUpperCase());
		view.checkBox.setText(checkText);
	}
}
