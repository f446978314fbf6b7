/*
 * Creates and edits layout params: shared constants, frame and linear params with optional
 * margins, and in-place updates of a view's existing params. Margin lists run left, top, right,
 * bottom, and a shorter list sets only its leading entries through switch fall-through. Also
 * measures a TextView's text bounds, finds a view's offset from an ancestor in window coordinates,
 * and checks whether a view is attached.
 */
package com.welnetra.ui.units;

import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetra.base.Asserts;

/**
 * Utils for creating layout params etc.
 */
public class Layouts
{
    /**
     * Each constant is one instance shared by every caller, so changing its fields affects every
     * view that uses it.
     */
    public static final LayoutParams WRAP_CONTENT_PARAMS = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    public static final LayoutParams MATCH_PARENT_PARAMS = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    public static final FrameLayout.LayoutParams FRAME_WRAP_TOP_START = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
    public static final FrameLayout.LayoutParams FRAME_MATCH_FILL = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.FILL);

    public static void setSizeAndMargins(View child, int width, int height, int... margins)
    {
        // The view must already have params. Their fields are changed in place, and
        // setLayoutParams is not called.
        LayoutParams params = child.getLayoutParams();
        params.width = width;
        params.height = height;
        setMargins(child, margins);
    }

    public static void setFrameSize(View child, int width, int height)
    {
        setFrameParams(child, width, height, Gravity.TOP | Gravity.START);
    }

    public static void setFrameParams(View child, int width, int height, int gravity)
    {
        child.setLayoutParams(createFrameParams(width, height, gravity));
    }

    public static void setMargins(View child, int... margins)
    {
        // With no margins it returns before the cast, so the params need not support margins.
        if (margins.length <= 0)
        {
            return;
        }

        MarginLayoutParams margin;
        // Throws ClassCastException if the view's params are not MarginLayoutParams.
        margin = (MarginLayoutParams) child.getLayoutParams();
        // For example, {4, 8} sets top 8 and left 4 and leaves right and bottom as they were. More
        // than four values sets nothing and fails the assertion.
        switch (margins.length)
        {
            case 4:
                margin.bottomMargin = margins[3];
            case 3:
                margin.rightMargin = margins[2];
            case 2:
                margin.topMargin = margins[1];
            case 1:
                margin.leftMargin = margins[0];
                break;
            default:
                Asserts.checkState(false);
        }
    }

    public static FrameLayout.LayoutParams createFrameParams(int width, int height)
    {
        return createFrameParams(width, height, Gravity.TOP | Gravity.START);
    }

    public static FrameLayout.LayoutParams createFrameParams(int width, int height, int gravity, int... margins)
    {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, gravity);
        // Falls through like setMargins, but more than four values are ignored without any
        // assertion.
        switch (margins.length)
        {
            case 4:
                params.bottomMargin = margins[3];
            case 3:
                params.rightMargin = margins[2];
            case 2:
                params.topMargin = margins[1];
            case 1:
                params.leftMargin = margins[0];
                break;
        }
        return params;
    }

    public static LinearLayout.LayoutParams createLinearParams(int width, int height, int gravity, int... margins)
    {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        // Sets the child's gravity within a LinearLayout, since these params have no gravity
        // constructor argument.
        params.gravity = gravity;
        switch (margins.length)
        {
            case 4:
                params.bottomMargin = margins[3];
            case 3:
                params.rightMargin = margins[2];
            case 2:
                params.topMargin = margins[1];
            case 1:
                params.leftMargin = margins[0];
                break;
        }
        return params;
    }

    public static void setTextSizePx(TextView textView, float sizePx)
    {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
    }

    public static void setTextSizeAndMargins(TextView textView, float sizePx, int width, int height, int... margins)
    {
        setTextSizePx(textView, sizePx);
        setSizeAndMargins(textView, width, height, margins);
    }

    public static Rect getTextBounds(TextView textView)
    {
        Paint p = textView.getPaint();
        Rect bounds = new Rect();
        String text = textView.getText().toString();
        // Bounds cover the whole current text with the view's paint and are relative to the
        // baseline origin, so top is usually negative.
        p.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    public static Point getOffsetInWindow(View view, View ancestor)
    {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Both positions are window coordinates, so the difference is relative to the ancestor.
        // For example, a view at (120, 300) and an ancestor at (20, 100) give (100, 200).
        Point offset = new Point(location[0], location[1]);

        location[0] = 0;
        location[1] = 0;
        ancestor.getLocationInWindow(location);
        offset.x -= location[0];
        offset.y -= location[1];
        return offset;
    }

    public static boolean isAttached(View view)
    {
        // A view has a window token only while attached to a window.
        return view.getWindowToken() != null;
    }
}
