/*
 * Frame that wraps the floating circle and lets the user drag its window, then animates it to a
 * screen side on release. Touches stay with the child until they move more than 10 px from the
 * down point. After that the frame intercepts them, moves the owning FloatWidgetWindow on each
 * move and snaps it on up. Raw screen coordinates are converted to window offsets according to the
 * window's gravity. Key events and outside touches go to the topmost visible child.
 */
package com.welnetra.master.floatwidget.window;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.welnetra.base.AppContext;
import com.welnetra.base.util.Prefs;

class DraggableLayout extends FrameLayout {
    final FloatWidgetWindow window;
    private boolean positioned = true;

    public DraggableLayout(FloatWidgetWindow window, Context ctx) {
        super(ctx);
        this.window = window;
        // -2 is WRAP_CONTENT for both width and height, so the frame is sized by the wrapped view.
        setLayoutParams(new LayoutParams(-2, -2, Gravity.NO_GRAVITY));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This runs on the first measure only, so the measured width is known when snapping.
        if(positioned){
            SharedPreferences prefs = Prefs.prefs("QuickSettings");
            int mLastX = prefs.getInt("float_x", 0);
            int mLastY = prefs.getInt("float_y", 0);
            // A saved pair of (0,0) counts as no saved position. The screen centre is then passed
            // to snapToEdge, where x equals half the width, so the "not left of centre" target is
            // used.
            if(mLastX == 0 && mLastY == 0){
                int mScreenWidth = AppContext.getWindowManager().getDefaultDisplay().getWidth();
                int mScreenHeight = AppContext.getWindowManager().getDefaultDisplay().getHeight();
                snapToEdge(mScreenWidth / 2, mScreenHeight / 2);
            }
            positioned = false;
        }
    }

    private float downX;
    private float downY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down point is kept for the slop test. Returning true on MOVE or UP past the slop
        // takes the gesture from the child, and the rest of it goes to onTouchEvent. Taps that
        // stay within the slop reach the child unchanged.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                if(isBeyondTouchSlop(ev.getRawX(), ev.getRawY()))
                    return true;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isBeyondTouchSlop(float rawX, float rawY) {
        // Example: down at (100,200) and move to (108,215) gives dy 15 > 10, so the gesture
        // becomes a drag even though dx is only 8.
        return Math.abs(rawX - downX) > 10 || Math.abs(rawY - downY) > 10;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int childCount = this.getChildCount();
        // Children are scanned from last to first, so the topmost visible child gets the key and
        // its result is returned. No other child is tried.
        for (int i = childCount - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE)
                return child.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int childCount = this.getChildCount();
        // ACTION_OUTSIDE arrives because the controller sets FLAG_WATCH_OUTSIDE_TOUCH on the
        // circle window. It is handed straight to the topmost visible child, skipping normal hit
        // testing.
        if(ev.getAction() == MotionEvent.ACTION_OUTSIDE){
            for (int i = childCount - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (child.getVisibility() == View.VISIBLE)
                    return child.dispatchTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // It returns true for every action, so the frame keeps receiving the gesture after
        // intercepting it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_OUTSIDE:
                break;

            case MotionEvent.ACTION_MOVE:
                moveWindow(event.getRawX(), event.getRawY());
                break;

            case MotionEvent.ACTION_UP:
                snapToEdge(event.getRawX(), event.getRawY());
                break;
        }
        return true;
    }

    private int adjustX(int x){
        int w = AppContext.getWindowManager().getDefaultDisplay().getWidth();
        int gravity = window.getGravity();
        int adjustedX;
        // The raw x is turned into an offset in each branch. Example with width 1080 and x 900:
        // the first branch gives 180, measured from the right edge; the second gives 360, measured
        // from the middle; the third gives 900.
        if((gravity & Gravity.RIGHT) > 0){
            adjustedX = w - x;
        }else if ((gravity & Gravity.LEFT) == 0){
            adjustedX = x - w / 2;
        }else{
            adjustedX = x;
        }
        return adjustedX;
    }

    private int adjustY(int y){
        int h = AppContext.getWindowManager().getDefaultDisplay().getHeight();
        int gravity = window.getGravity();
        int mYY;
        // Same conversion for y, using the display height and the bottom and top bits.
        if((gravity & Gravity.BOTTOM) > 0){
            mYY = h - y;
        }else if ((gravity & Gravity.TOP) == 0){
            mYY = y - h / 2;
        }else{
            mYY = y;
        }
        return mYY;
    }

    /**
     * The window moves immediately with no animation. The position is saved only after the release
     * snap finishes.
     */
    private void moveWindow(float rawX, float rawY) {
        WindowManager wm = AppContext.getWindowManager();
        int mScreenWidth = wm.getDefaultDisplay().getWidth();
        int mScreenHeight = wm.getDefaultDisplay().getHeight();
        int targetX = adjustX((int) rawX);
        int targetY = adjustY((int) rawY);
        window.moveTo(targetX, targetY);
    }

    /**
     * The side is chosen by whether the release x is left of centre. Example with width 1080,
     * measured width 120 and x 300: the first branch gives 960, which counts from the right edge
     * and so lands at the left. The second branch gives 1. Using 1 rather than 0 keeps the saved x
     * from being 0, which onMeasure reads together with y 0 as unsaved.
     */
    private void snapToEdge(float rawX, float rawY) {
        window.ensureAnimator();
        int x = (int) rawX;
        int targetX;
        int gravity = window.getGravity();
        int mScreenWidth = AppContext.getWindowManager().getDefaultDisplay().getWidth();
        if((gravity & Gravity.RIGHT) > 0){
            targetX = x < mScreenWidth / 2 ? mScreenWidth - getMeasuredWidth() : 1;
        }else if((gravity & Gravity.LEFT) > 0){
            targetX = x < mScreenWidth / 2 ? 1 : mScreenWidth - getMeasuredWidth();
        }else{
            // In this branch the offsets are taken from the middle and pushed half a screen plus
            // the widget width to either side.
            targetX = x < mScreenWidth / 2 ?
                    -getMeasuredWidth() - mScreenWidth / 2 : mScreenWidth / 2 + getMeasuredWidth();
        }
        // The animation starts at the window's current x, and the animator's listener keeps y
        // unchanged at each step.
        window.animator
                .setFrom(window.getX())
                .setTo(targetX)
                .start();
    }

}
