package com.welnetra.master.ui.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: each child is a screen as wide as the flinger. A drag or fling moves to the
 * next or previous screen, and the listener's onItemLongClick reports each screen that settles.
 */
public class ViewFlinger extends ViewGroup {
	private final Scroller scroller;
	private final int touchSlop;
	private final int minFlingVelocity;
	private VelocityTracker velocityTracker;
	private ItemActionListener screenChangeListener;
	private int currentScreen = 0;
	private float downX;
	private float lastX;
	private boolean dragging = false;

	public ViewFlinger(Context context) {
		super(context);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	public void setOnScreenChangeListener(ItemActionListener listener) {
		this.screenChangeListener = listener;
	}

	public int getScreenCount() {
		return getChildCount();
	}

	public View getScreen(int index) {
		return getChildAt(index);
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); ++i) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); ++i) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, height);
		}
		if (changed) {
			scrollTo(currentScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = event.getX();
				dragging = !scroller.isFinished();
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(event.getX() - downX) > touchSlop) {
					dragging = true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				downX = lastX = x;
				break;
			case MotionEvent.ACTION_MOVE: {
				int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
				int target = getScrollX() + (int) (lastX - x);
				scrollTo(Math.max(0, Math.min(maxScroll, target)), 0);
				lastX = x;
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getXVelocity();
				int width = Math.max(1, getWidth());
				int next = (getScrollX() + width / 2) / width;
				// A fling moves one screen in its direction even if the drag was short.
				if (velocity > minFlingVelocity && next >= currentScreen) {
					next = currentScreen - 1;
				} else if (velocity < -minFlingVelocity && next <= currentScreen) {
					next = currentScreen + 1;
				}
				snapToScreen(next);
				velocityTracker.recycle();
				velocityTracker = null;
				dragging = false;
				break;
			}
		}
		return true;
	}

	public void snapToScreen(int index) {
		index = Math.max(0, Math.min(getChildCount() - 1, index));
		int dx = index * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 400));
		invalidate();
		if (index != currentScreen) {
			currentScreen = index;
			if (screenChangeListener != null) {
				screenChangeListener.onItemLongClick(getScreen(index), index);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
}
