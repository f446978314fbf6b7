/*
 * Shows RowItem entries as tappable rows in a popup beside an anchor view. Items added with
 * addItem are rebuilt into rows on each show that is not cut short, which then measures the
 * content, picks a screen position from the anchor's bounds and sets the scale pivot. The animator
 * is made on the first show; hideAnimated runs it in reverse and HideFinishedListener dismisses
 * the popup when that run ends. The root frame sends touches to OutsideTouchListener and the back
 * key to BackKeyListener, and both call hideAnimated.
 */
package com.welnetra.master.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnetra.base.AppContext;
import com.welnetra.master.model.RowItem;
import com.welnetra.master.ui.shape.ViewUtils;
import com.welnetra.ui.flux.animation.ViewTransformHelper;
import com.welnetra.ui.flux.animation2.AnimatorSet;
import com.welnetra.ui.flux.animation2.AnimationSet2;
import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.flux.easing.DpUtils;
import com.welnetra.ui.view.ProImageView;

import java.util.ArrayList;

import mobi.dlclean.boost.R;

/**
 * 快速操作按钮列表窗口
 *
 */
public class QuickActionPopup extends PopupWindow {

	/** 触发事件的View */
	private final View anchor;

	private final WindowManager windowManager;

	/** 动画运行器 */
	private AnimationSet2 animator;

	/** 填充内容 */
	private final LinearLayout contentLayout;

	private final FrameLayout rootView;

	private final LayoutInflater inflater;

	/** 子项列表 */
	private ArrayList<RowItem> items = new ArrayList<RowItem>();

	public void addItem(RowItem item) {
		items.add(item);
	}

	public QuickActionPopup(View anchor) {
		super(anchor.getContext());
		final Context context = anchor.getContext();

		this.anchor = anchor;
		this.windowManager = (WindowManager) AppContext.getSystemService(Context.WINDOW_SERVICE);
		this.inflater = LayoutInflater.from(anchor.getContext());

		// Root frame that offers touches to touchListener before the rows; touchListener is
		// already set because field initializers run before this constructor body.
		rootView = new TouchInterceptLayout(this, context);

		// CONTENT
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.quickaction2_popup));
		contentLayout.setPadding(0, 0, 0, 0);
		rootView.addView(contentLayout, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(rootView);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(false);
		contentLayout.setFocusable(false);
		contentLayout.setFocusableInTouchMode(false);
		rootView.setFocusable(true);
		rootView.setFocusableInTouchMode(true);

		this.setBackgroundDrawable(null);

		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		rootView.setOnKeyListener(keyListener);
	}

	public void show() {
		// A second show while the animation is still running is ignored.
		if (animator != null && animator.isActive()) {
			return;
		}

		if (contentLayout == null)
			throw new IllegalStateException("content view should not be null.");

		final int[] anchorLocation = new int[2];
		anchor.getLocationOnScreen(anchorLocation);

		final Rect anchorRect = new Rect(anchorLocation[0], anchorLocation[1], anchorLocation[0]
				+ anchor.getWidth(), anchorLocation[1] + anchor.getHeight());

		populateItems();

		// Measures the root so its size is known before the window is shown, since the position
		// math below uses it.
		rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		final int rootHeight = rootView.getMeasuredHeight();
		final int rootWidth = rootView.getMeasuredWidth();

		final int screenWidth = windowManager.getDefaultDisplay().getWidth();
		final int screenHeight = windowManager.getDefaultDisplay().getHeight();

		// Opens above when there is more room above than below, e.g. on a 1920-pixel screen an
		// anchor spanning 1500 to 1600 has 1500 above and 320 below, so onTop is true.
		boolean onTop = anchorRect.top > screenHeight - anchorRect.bottom;

		int xPos;
		int yPos;

		// A popup that would run past the right edge is shifted left, e.g. screen 1080, anchor
		// left 900 and width 100, root 300: 900 + 300 > 1080, so xPos = 900 - (300 - 50) = 650.
		if (anchorRect.left + rootWidth > screenWidth) {
			xPos = anchorRect.left - (rootWidth - anchor.getWidth() / 2);
		} else {
			if (anchor.getWidth() > rootWidth) {
				xPos = anchorRect.centerX() - (rootWidth / 2);
			} else {
				xPos = anchorRect.left;
			}
		}

		if (onTop) {
			// When the popup is taller than the space above the anchor, it is placed at y = 15
			// instead of ending at the anchor's top.
			if (rootHeight > anchorRect.top) {
				yPos = 15;
			} else {
				yPos = anchorRect.top - rootHeight;
			}
		} else {
			yPos = anchorRect.bottom;
		}

		showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
		// Runs after showAtLocation, so on the first show this is where the animator is created
		// and its hide listener attached.
		updateArrow(screenWidth, anchorRect.centerX(), onTop);
		animator.setReversed(false).setReverse(false);
	}

	public void hideAnimated() {
		// Relies on the animator made during show; running it reversed lets HideFinishedListener
		// dismiss the popup when the run ends.
		animator.setReversed(true).start();
	}

	private void updateArrow(int screenWidth, int anchorCenter, boolean alignBottom) {
		if (animator == null) {
			final Transition ta1 = AnimatorSet.createFor(6, new Object[0]).setTarget(
					Integer.valueOf(0)).setFallback(Integer.valueOf(1));
			final Transition ta2 = AnimatorSet.createFor(13, new Object[0]).setTarget(
					Integer.valueOf(0)).setFallback(Integer.valueOf(1));

			animator = AnimationSet2.sequence(new Transition[] { ta1, ta2 }).setDuration(200)
					.bindArgs(new Object[] { contentLayout }).setStep(2).setInterpolator(DpUtils.ease(1.0F))
					.addListener(new HideFinishedListener(this));
		}

		// pivot follows the side the popup opens on
		ViewTransformHelper.getOrCreate(contentLayout).setPivotFraction(alignBottom ? 1.0F : 0.0F);

		// Pivot Y comes from the anchor's centre in screen quarters: on a 1080-pixel screen,
		// centres up to 270 use 0, from 810 use 1, and the rest 0.5.
		if (anchorCenter <= screenWidth / 4) {
			ViewTransformHelper.getOrCreate(contentLayout).setPivotY(0f);
		}
		else if (anchorCenter >= screenWidth / 4 * 3) {
			ViewTransformHelper.getOrCreate(contentLayout).setPivotY(1.0F);
		}
		else {
			ViewTransformHelper.getOrCreate(contentLayout).setPivotY(0.5f);
		}
	}

	private void populateItems() {

		contentLayout.removeAllViews();
		// With three items the first two keep their divider and the third hides it; an empty list
		// leaves the content with no rows.
		final int size = items.size();

		for (int i = 0; i < size; i++) {
			final RowItem item = items.get(i);
			View view = createItemView(item);

			// remove divider at last item
			ImageView diviver = (ImageView) view.findViewById(R.id.quickaction2_diviver);
			diviver.setVisibility(i == size - 1 ? View.GONE : View.VISIBLE);
			contentLayout.addView(view);
		}
	}

	@SuppressLint("InflateParams")
	private View createItemView(final RowItem item) {

		LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.quickaction2_item, null);
		ProImageView icon = (ProImageView) itemView.findViewById(R.id.quickaction2_icon);
		Drawable drawable = item.getIcon();

		icon.setImage(drawable);
		// A null icon hides the icon view, and a null or empty title below becomes an empty
		// string.
		icon.setVisibility(drawable == null ? View.GONE : View.VISIBLE);

		TextView label = (TextView) itemView.findViewById(R.id.quickaction2_title);
		String title = item.getTitle();
		label.setText(TextUtils.isEmpty(title) ? "" : title);
		label.setTextColor(item.getTextColor());

		itemView.setTag(item.getTag());
		itemView.setOnClickListener(item.getOnClickListener());

		ViewUtils.setBackgroundKeepPadding(itemView, ViewUtils.createPressedDrawableDefault());

		return itemView;
	}

	/**
	 * Package-visible so TouchInterceptLayout can read it when dispatching touches.
	 */
	View.OnTouchListener touchListener = new OutsideTouchListener(this);

	private View.OnKeyListener keyListener = new BackKeyListener(this);
}
