/*
 * Provides the building blocks of the settings screen. SettingPanel is a white, titled card that
 * stacks items vertically with a one-pixel LineView between neighbours, and its nested PanelButton
 * and ScriptToggleItem are the two kinds of row placed in it. Both rows share title and
 * secondary-text styling through the static color helpers, take their sizes from the shared
 * ScreenMetrics, and keep their second line hidden until non-empty text is set. ScriptToggleItem
 * owns a checkbox that any tap on the row flips before the row reports the new state to its
 * ToggleListener.
 */
package com.welnetra.master.ui.setting;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetra.base.AppContext;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.memboost.running.MyCheckBox;
import com.welnetra.master.ui.shape.ViewUtils;
import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.ui.flux.util.compat.FrameLayoutCompat;
import com.welnetra.ui.units.Dimens;
import com.welnetra.ui.units.Fonts;
import com.welnetra.ui.units.Layouts;
import com.welnetra.ui.vector.VectorDrawable;
import com.welnetra.ui.view.ProImageView;

import mobi.dlclean.boost.R;

public class SettingPanel extends FrameLayout
{

	/**
	 * The title sits above itemsContainer inside this vertical layout, and only itemsContainer
	 * receives items.
	 */
	private LinearLayout linearLayout;
	private TextView titleTextView;
	private LinearLayout itemsContainer;

	public SettingPanel(Context context)
	{
		super(context);
		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		titleTextView = new TextView(context);
		titleTextView.setGravity(Gravity.CENTER_VERTICAL);
		itemsContainer = new LinearLayout(context);
		itemsContainer.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
		linearLayout.addView(titleTextView, lp);
		linearLayout.addView(itemsContainer, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// The panel wraps its content in height so that several panels can stack inside a
		// scrolling parent.
		addView(linearLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		ScreenMetrics screenMetrics = InstanceCache.getInstance(ScreenMetrics.class);
		// The title's text size comes from the gapMedium metric, and its side padding uses
		// marginStart, the same padding the rows use, so titles line up with row labels.
		Layouts.setTextSizePx(titleTextView, screenMetrics.gapMedium);
		titleTextView.setTypeface(Fonts.BOLD);

		Resources resources = getResources();
		setBackgroundColor(resources.getColor(R.color.white));

		setPadding(0, screenMetrics.paddingTiny, 0, screenMetrics.paddingTiny);

		titleTextView.setPadding(screenMetrics.marginStart, 0, screenMetrics.marginStart, 0);
		titleTextView.setTextColor(resources.getColor(R.color.setting_page_accent));

	}

	public void addItem(View view)
	{
		// A divider goes before every item except the first, so three items give five children:
		// item, line, item, line, item. The child count includes dividers, but only zero versus
		// non-zero matters here.
		if (itemsContainer.getChildCount() > 0)
		{
			// LineView sets its own one-pixel layout params, and addView keeps them because none
			// are passed here.
			itemsContainer.addView(new LineView(getContext()));
		}

		ScreenMetrics screenMetrics = InstanceCache.getInstance(ScreenMetrics.class);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
		itemsContainer.addView(view, lp);

	}

	public void setTitle(CharSequence title)
	{

		titleTextView.setText(title);
	}

	/**
	 * Static, so both nested row classes share one title color and one secondary color without
	 * needing an outer panel instance.
	 */
	public static void setTitleColor(TextView textView)
	{
		Resources resources = AppContext.getAppContext().getResources();
		textView.setTextColor(resources.getColor(R.color.primary_text_black));
	}

	public static void setScriptColor(TextView textView)
	{

		Resources resources = AppContext.getAppContext().getResources();
		textView.setTextColor(resources.getColor(R.color.secondary_text_black));

	}

	public static class PanelButton extends FrameLayoutCompat
	{

		private TextView titleView;
		private TextView subtitleView;
		private ProImageView arrowView;

		public PanelButton(Context context)
		{
			super(context);
			Resources resources = getResources();
			titleView = new TextView(context);
			subtitleView = new TextView(context);
			// The subtitle stays GONE, taking no space, until setSubtitle receives non-empty text.
			subtitleView.setVisibility(View.GONE);
			arrowView = new ProImageView(context);
			VectorDrawable vectorDrawable = (VectorDrawable) InstanceCache.getInstance(ThemeSingleton.class)
					.getDrawable(1365707923);

			vectorDrawable.setTintColor(resources.getColor(R.color.setting_page_accent));

			arrowView.setDrawable(vectorDrawable);
			arrowView.setPadding(0, 0, 0, 0);

			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout labelsLayout = new LinearLayout(context);
			labelsLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lp = Layouts.createLinearParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
			labelsLayout.addView(titleView, lp);

			lp = Layouts.createLinearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.START | Gravity.CENTER_VERTICAL);
			labelsLayout.addView(subtitleView, lp);

			// Zero width with weight 1 gives the labels all the width left after the arrow, which
			// pushes the arrow to the end edge.
			lp = Layouts.createLinearParams(0, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
			lp.weight = 1;
			linearLayout.addView(labelsLayout, lp);

			// The arrow is textSizeMedium tall and 0.6 times as wide; for example, 40 px gives a
			// box 24 wide and 40 tall.
			int arrowWH = InstanceCache.getInstance(ScreenMetrics.class).textSizeMedium;
			lp = Layouts.createLinearParams(Dimens.scaleRounded(arrowWH, 0.6f), arrowWH,
					Gravity.START | Gravity.CENTER_VERTICAL);
			linearLayout.addView(arrowView, lp);

			addView(linearLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));

			ScreenMetrics screenMetrics = InstanceCache.getInstance(ScreenMetrics.class);
			Layouts.setTextSizePx(titleView, screenMetrics.textSizeLarge);
			Layouts.setTextSizePx(subtitleView, screenMetrics.gapTiny);
			titleView.setTypeface(Fonts.REGULAR);
			subtitleView.setTypeface(Fonts.LIGHT);

			SettingPanel.setTitleColor(titleView);
			SettingPanel.setScriptColor(subtitleView);

			// Horizontal padding uses marginStart on both sides, and vertical padding uses
			// marginEnd.
			setPadding(screenMetrics.marginStart, screenMetrics.marginEnd, screenMetrics.marginStart,
					screenMetrics.marginEnd);

			// The pressed-state background gives visual feedback; the click itself is handled by
			// listeners set from outside.
			setBackgroundDrawable(ViewUtils.createPressedDrawableDefault());

		}

		public void setTitle(CharSequence title)
		{
			titleView.setText(title);
		}

		public void setSubtitle(String subtitle)
		{
			subtitleView.setText(subtitle);
			// Once the subtitle has been shown, setting empty or null text later does not hide it
			// again.
			if (!TextUtils.isEmpty(subtitle))
				subtitleView.setVisibility(View.VISIBLE);

		}
	}

	public static class ScriptToggleItem extends FrameLayout
	{

		private TextView titleView;
		private TextView scriptView;
		private LinearLayout linearLayout;
		/**
		 * The row's click handler flips this box, and setChecked sets it from outside.
		 */
		MyCheckBox checkBox;

		/**
		 * May be null; a tap then still flips the checkbox but reports nothing.
		 */
		ToggleListener listener;

		public ScriptToggleItem(Context context)
		{
			super(context);
			Resources resources = getResources();
			titleView = new TextView(context);
			titleView.setGravity(Gravity.CENTER_VERTICAL);

			scriptView = new TextView(context);
			scriptView.setGravity(Gravity.CENTER_VERTICAL);
			scriptView.setVisibility(View.GONE);

			checkBox = new MyCheckBox(context);
			checkBox.setCheckedColor(resources.getColor(R.color.setting_page_accent));

			linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout labelsLayout = new LinearLayout(context);
			labelsLayout.setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
			labelsLayout.addView(titleView, lp);

			lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
			labelsLayout.addView(scriptView, lp);

			lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
			lp.weight = 1;
			linearLayout.addView(labelsLayout, lp);

			// The checkbox is a square whose side is textSizeSmall.
			int arrowWH = InstanceCache.getInstance(ScreenMetrics.class).textSizeSmall;
			lp = new LinearLayout.LayoutParams(arrowWH, arrowWH);
			lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
			linearLayout.addView(checkBox, lp);

			addView(linearLayout);

			setBackgroundColor(resources.getColor(R.color.white));

			ScreenMetrics screenMetrics = InstanceCache.getInstance(ScreenMetrics.class);
			Layouts.setTextSizePx(titleView, screenMetrics.textSizeLarge);
			Layouts.setTextSizePx(scriptView, screenMetrics.gapTiny);
			titleView.setTypeface(Fonts.REGULAR);
			scriptView.setTypeface(Fonts.LIGHT);

			SettingPanel.setTitleColor(titleView);
			SettingPanel.setScriptColor(scriptView);

			setPadding(screenMetrics.marginStart, screenMetrics.marginEnd, screenMetrics.marginStart,
					screenMetrics.marginEnd);
			bindClick();
		}

		private void bindClick()
		{

			// The whole row is clickable, not only the box. The state is flipped first so the
			// listener receives the new value; for example, tapping an unchecked row reports true.
			setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					checkBox.setChecked(!checkBox.isChecked());

					if (listener != null)
						listener.onToggle(checkBox.isChecked(), ScriptToggleItem.this);
				}
			});

		}

		public void setTitle(String title)
		{
			titleView.setText(title);
		}

		public void setScript(String script)
		{
			scriptView.setText(script);
			if (!TextUtils.isEmpty(script))
				scriptView.setVisibility(View.VISIBLE);
		}

		public void setChecked(boolean isChecked)
		{
			// Sets the box without calling the listener, so code that restores saved state causes
			// no side effects.
			checkBox.setChecked(isChecked);
		}

		public void setListener(ToggleListener listener)
		{
			this.listener = listener;
		}

	}

	public static class LineView extends View
	{

		public LineView(Context context)
		{
			super(context);
			setBackgroundColor(getResources().getColor(R.color.divider_bg2));
			// Full width and one pixel high, this view forms the divider between rows.
			setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}

	}
}
