/*
 * Lays out the BoostBox item views in one horizontal row inside the float widget panel. addEntry
 * adds one BoostBoxItemView per shortcut. Each measure pass rewrites every item's layout params
 * before the frame layout measures them, so item sizes follow the container's current width and
 * height.
 */
package com.welnetra.master.floatwidget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.welnetra.base.Asserts;
import com.welnetra.master.boostbox.apps.Shortcut;
import com.welnetra.ui.flux.util.compat.FrameLayoutCompat;

/*BoostBox container and items.
*/
class BoostBoxContainer extends FrameLayoutCompat {
    final FloatWidgetPanel panel;
    /**
     * When true and there are fewer than four items, the row is spread across the full width; it
     * is read only on the next measure pass.
     */
    private boolean spread = false;

    BoostBoxContainer(FloatWidgetPanel panel, Context context) {
        super(context);
        this.panel = panel;
    }

    public void setSpread(boolean spread) {
        this.spread = spread;
    }

    public void addEntry(Context context, Shortcut entry) {
        addView(new BoostBoxItemView(panel, context, entry));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Layout params must be set before super.onMeasure so that the frame layout measures the
        // children with the new sizes and margins.
        layoutItems(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void layoutItems(int w, int h) {
        final int boxNumber = getChildCount();
        // At least one item must be added before the first measure.
        Asserts.checkState(boxNumber>0);
        final int perSize = w/4;
        int space = 0;
        int margin = 0;

        // Example: w=400 with 2 items gives perSize 100 and space (400-200)/3=66, so the items
        // start at 66 and 232; with spread off they sit at 0 and 100.
        if (spread && boxNumber<4) {
            space = (w-perSize*boxNumber) / (boxNumber+1);
            margin = space;
        }

        for (int i=0; i<boxNumber; ++i) {
            final View child = getChildAt(i);
            if (child!=null && child instanceof BoostBoxItemView) {
                final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)child.getLayoutParams();
                lp.width = perSize;
                lp.height = h;
                lp.leftMargin = margin;
                margin += perSize + space;
            }
        }
    }

    public void reloadIcons() {
        final int childCount = getChildCount();
        for (int i=0; i<childCount; ++i) {
            final View child= getChildAt(i);
            if (child!=null && child instanceof BoostBoxItemView) {
                ((BoostBoxItemView) child).loadIcon();
            }
        }
    }
}
