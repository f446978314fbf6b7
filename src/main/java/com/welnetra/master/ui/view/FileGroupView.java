/*
 * Builds a group header row in code: a dot, a title and an expand arrow in a horizontal strip,
 * with a size label laid over its right edge. The constructor first builds the views, which also
 * puts them in the collapsed state, then applies theme colors and the dot image. Callers fill the
 * row through one of the setData overloads, each of which sets the expanded state last, or set the
 * size text directly.
 */
package com.welnetra.master.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetra.base.util.SizeFormatter;

import mobi.dlclean.boost.R;

public class FileGroupView extends FrameLayout {

	private TextView titleView;
	private TextView sizeView;
	private ImageView indicatorDot;
	private ImageView expandIndicator;
	private LinearLayout headerLayout;
	
	private TimedLabel groupInfo;
	
	public FileGroupView(Context context) {
		super(context);
		
		initViews(context);
		applyTheme();
	}

	private void initViews(Context context) {
		Resources res = getResources();
		
		// dot
		indicatorDot = new ImageView(context);
		indicatorDot.setClickable(false);
		int dotSize = (int) res.getDimension(R.dimen.header_dot_size);
		LinearLayout.LayoutParams dotLayoutParams = new LinearLayout.LayoutParams(dotSize, dotSize);
		dotLayoutParams.leftMargin = (int) res.getDimension(R.dimen.header_dot_margin_left);
		indicatorDot.setLayoutParams(dotLayoutParams);
		
		// title and size
		float textSizePx = res.getDimension(R.dimen.header_text_size);
		
		this.titleView = new TextView(context);
		// Reads the same dimension as textSizePx above, so the title and size texts share one
		// pixel size.
		this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.header_text_size));
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		titleLayoutParams.leftMargin = (int) res.getDimension(R.dimen.group_text_margin_left); 
		titleView.setLayoutParams(titleLayoutParams);
		
		// indicator
		this.expandIndicator = new ImageView(context);
		LinearLayout.LayoutParams indicatorLayoutParam = new LinearLayout.LayoutParams(
				(int)res.getDimension(R.dimen.group_indicator_width), LayoutParams.WRAP_CONTENT);
		indicatorLayoutParam.leftMargin = (int) res.getDimension(R.dimen.group_indicator_margin_left); 
		expandIndicator.setLayoutParams(indicatorLayoutParam);
		
		// header layout
		this.headerLayout = new LinearLayout(context);
		this.headerLayout.setGravity(Gravity.CENTER_VERTICAL);
		int height = (int) res.getDimension(R.dimen.header_layout_height);
		FrameLayout.LayoutParams headerLayoutParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.CENTER);
		this.headerLayout.setLayoutParams(headerLayoutParam);
		this.headerLayout.addView(indicatorDot);
		this.headerLayout.addView(titleView);
		this.headerLayout.addView(this.expandIndicator);
		
		// cache size
		this.sizeView = new TextView(context);
		this.sizeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
		// Placed at the right and vertically centered, with the check box right margin as its
		// offset from the edge.
		FrameLayout.LayoutParams sizeTextLayParam= new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		sizeTextLayParam.rightMargin = (int) res.getDimension(R.dimen.check_box_margin_right);
		this.sizeView.setLayoutParams(sizeTextLayParam);
		
		// Order matters: the size label is added after the full-width strip, so it draws above the
		// strip at the right edge.
		addView(this.headerLayout);
		addView(this.sizeView);
		setExpanded(false);
	}
	
	public void setData(TimedLabel groupInfo, boolean expanded) {
		this.groupInfo = groupInfo;
		this.titleView.setText(this.groupInfo.text);
		// The label's duration field is passed to the size formatter as the size.
		this.sizeView.setText(SizeFormatter.formatSize(this.groupInfo.duration));
		setExpanded(expanded);
	}
	
	public void setData(String title, long size, boolean expanded) {
		this.titleView.setText(title);
		String sizeStr = "";
		// A negative size leaves the label empty, so callers can hide the size; zero is still
		// formatted.
		if (size >= 0) {
			sizeStr = SizeFormatter.formatSize(size);
		}
		this.sizeView.setText(sizeStr);
		setExpanded(expanded);
	}
	
	public void setExpanded(boolean expanded) {
		// If decoding the arrow image runs out of memory, the old image stays and the title color
		// below is still updated.
		try {
			this.expandIndicator.setImageDrawable(getResources().getDrawable(expanded ? R.drawable.ic_indicator_up : R.drawable.ic_indicator_down));
		} catch (OutOfMemoryError e) {
			// ignore
		}
		this.titleView.setTextColor(getResources().getColor(expanded ? R.color.group_title_expand : R.color.group_title_normal));
	}
	
	public void setCacheSize(String size) {
		this.sizeView.setText(size);
	}
	
	/**
	 * Public, so the theme colors, dot image and background can be applied again after
	 * construction.
	 */
	public void applyTheme() {
		Resources res = getResources();
		this.indicatorDot.setImageDrawable(res.getDrawable(R.drawable.thumb_normal));
		sizeView.setTextColor(res.getColor(R.color.secondary_textcolor));
		setBackgroundColor(res.getColor(R.color.group_title_bg));
	}
}
