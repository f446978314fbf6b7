/*
 * Static view helpers: hit-testing a view in window coordinates, drawing a view into a bitmap,
 * pointer access that falls back to single touch, swapping backgrounds while keeping padding, and
 * building RoundRectShape2 drawables whose fill changes while pressed. The pressed-colour builders
 * all go through createColorStateList, which puts the pressed state first and the empty state set
 * last as the fallback. isInside reuses two static scratch objects, so calls must not overlap
 * across threads.
 */
package com.welnetra.master.ui.shape;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.welnetra.base.AppContext;
import com.welnetra.base.Asserts;
import com.welnetra.ui.drawable.shape.RoundRectShape2;
import com.welnetra.ui.units.Dimens;

import mobi.dlclean.boost.R;

public class ViewUtils {

    private static int[] location = new int[2];
    private static Rect tmpRect = new Rect();

    /**
     * x and y must be window coordinates, matching getLocationInWindow. Rect.contains includes the
     * left and top edges but not the right and bottom ones. Example: a 50x40 view at (100, 200)
     * contains (149, 239) but not (150, 200).
     */
    public static boolean isInside(View v, int x, int y) {
        v.getLocationInWindow(location);
        tmpRect.left = location[0];
        tmpRect.top = location[1];
        tmpRect.right = location[0] + v.getWidth();
        tmpRect.bottom = location[1] + v.getHeight();
        return tmpRect.contains(x, y);
    }

    /**
     * The view must be non-null. createBitmap throws for a zero width or height, as with a view
     * not yet laid out, and that error is passed to Asserts.rethrow.
     */
    public static Bitmap captureView(View view) {
        Asserts.checkState(view != null);
        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            view.draw(c);
        } catch (Throwable e) {
            Asserts.rethrow(e);
        }
        return bmp;
    }

    /**
     * Set once, when the class loads, by looking up MotionEvent.getPointerId(int) through
     * reflection.
     */
    public static boolean HAS_MULTITOUCH;
    static {
        try {
            MotionEvent.class.getMethod("getPointerId", int.class);
            HAS_MULTITOUCH = true;
        } catch (NoSuchMethodException e) {
            HAS_MULTITOUCH = false;
        }
    }

    public static float getPointerX(MotionEvent event, int index) {
        if (HAS_MULTITOUCH) {
            return PointerCompat.getX(event, index);
        } else {
            // Without multi-touch the index is ignored and the primary pointer's coordinate is
            // returned.
            return event.getX();
        }
    }

    public static float getPointerY(MotionEvent event, int index) {
        if (HAS_MULTITOUCH) {
            return PointerCompat.getY(event, index);
        } else {
            return event.getY();
        }
    }

    public static int getPointerId(MotionEvent event, int index) {
        if (HAS_MULTITOUCH) {
            return PointerCompat.getPointerId(event, index);
        } else {
            return 0;
        }
    }

    public static int findPointerIndex(MotionEvent event, int pointerId) {
        if (HAS_MULTITOUCH) {
            return PointerCompat.findPointerIndex(event, pointerId);
        } else {
            // In single-touch mode the only pointer has id 0. Any other id gets -1, the same
            // not-found result that MotionEvent.findPointerIndex gives.
            return (pointerId == 0) ? 0 : -1;
        }
    }

    public static void setBackgroundKeepPadding(View v, Drawable dr) {
        int padLeft = v.getPaddingLeft();
        int padRight = v.getPaddingRight();
        int padTop = v.getPaddingTop();
        int padBottom = v.getPaddingBottom();
        // Setting a background can replace the view's padding with the drawable's own, so the
        // values read above are restored afterwards.
        v.setBackgroundDrawable(dr);
        v.setPadding(padLeft, padTop, padRight, padBottom);
    }

    public static RoundRectShape2 createPressedDrawable(int normalBgcolorRes, int pressedBgColorRes) {
        Resources res = AppContext.getResources();
        RoundRectShape2 ret = new RoundRectShape2();
        ret.setFillColorStateList(createColorStateList(res.getColor(normalBgcolorRes),
            res.getColor(pressedBgColorRes)));
        return ret;
    }

    public static RoundRectShape2 createPressedDrawableDefault() {
        RoundRectShape2 ret = new RoundRectShape2();
        ret.setFillColorStateList(transparentTint());
        return ret;
    }

    public static Drawable createRoundedDrawable() {
        RoundRectShape2 ret = new RoundRectShape2();
        ret.setCornerRadii(Dimens.dpToPx(6), Dimens.dpToPx(3));
        ret.setFillColorStateList(transparentTint());
        return ret;
    }

    public static ColorStateList transparentTint() {
        Resources res = AppContext.getResources();
        // Transparent normally, and R.color.transparent_pressed while pressed.
        return createColorStateList(res.getColor(android.R.color.transparent),
            res.getColor(R.color.transparent_pressed));
    }

    /**
     * Matches every state, so it only works as the last entry of a state list.
     */
    protected static final int[] EMPTY_STATE = new int[0];

    /**
     * ColorStateList uses the first matching entry, so a pressed view gets pressedColor and every
     * other state falls through to normalColor.
     */
    public static ColorStateList createColorStateList(int normalColor, int pressedColor) {
        return newColorStateList(new int[] {
            pressedColor, normalColor
        }, new int[] {android.R.attr.state_pressed}, EMPTY_STATE);
    }

    public static ColorStateList newColorStateList(int[] colors, int[]... states) {
        // There must be one colour per state set; mismatched lengths throw before the list is
        // built.
        if (colors.length != states.length) {
            throw new IllegalArgumentException();
        }
        return new ColorStateList(states, colors);
    }

    public static Drawable createAboutButtonDrawable() {
        RoundRectShape2 ret = new RoundRectShape2();
        ret.setCornerRadii(Dimens.dpToPx(4), Dimens.dpToPx(4));
        Resources r = AppContext.getResources();
        ret.setFillColorStateList(createColorStateList(r.getColor(R.color.about_page_button_normal),
            r.getColor(R.color.about_page_button_pressed)));

        return ret;
    }

    public static void showSoftInput2(final View view) {
        InputMethodManager imm = (InputMethodManager) AppContext.getAppContext().getSystemService(
            Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

}
