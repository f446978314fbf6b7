/*
 * Wraps a vertically scrolling column that SettingPage fills with SettingPanel cards through
 * addPanel, with the spacing between cards coming from layout margins.
 */
package com.welnetra.master.ui.setting;

import android.content.Context;
import android.content.res.Resources;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.welnetra.base.cache.InstanceCache;

import mobi.dlclean.boost.R;

public class SettingView extends FrameLayout
{

	private ScrollView scrollView;
	private LinearLayout contentLayout;

	public SettingView(Context context)
	{
		super(context);
		scrollView = new ScrollView(context);
		scrollView.setVerticalScrollBarEnabled(false);
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(contentLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(scrollView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		Resources resources = getResources();
		ScreenMetrics screenMetrics = InstanceCache.getInstance(ScreenMetrics.class);

		// The same background color is set on all three layers, so the gaps around and between the
		// white panels show one uniform color.
		contentLayout.setPadding(screenMetrics.gapSmall, 0, screenMetrics.gapSmall, 0);
		contentLayout.setBackgroundColor(resources.getColor(R.color.storage_item_available));
		scrollView.setBackgroundColor(resources.getColor(R.color.storage_item_available));
		this.setBackgroundColor(resources.getColor(R.color.storage_item_available));

	}

	public void addPanel(SettingPanel panel)
	{
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Only the first panel gets a top margin, while every panel gets a bottom margin, so cards
		// are separated by a single paddingSmall and the column starts and ends with one.
		if (contentLayout.getChildCount() == 0)
		{
			lp.topMargin = InstanceCache.getInstance(ScreenMetrics.class).paddingSmall;
		}
		lp.bottomMargin = InstanceCache.getInstance(ScreenMetrics.class).paddingSmall;
		contentLayout.addView(panel, lp);
	}
}
