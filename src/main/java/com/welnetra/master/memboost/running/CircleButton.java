/*
 * Paints a filled, anti-aliased circle in a settable colour behind one image child. onDraw fills
 * the largest circle that fits the view. onMeasure sizes the image to half the smaller side and
 * centres it. setIcon loads a tinted theme icon into the image, and setColor changes the fill and
 * asks for a redraw.
 */
package com.welnetra.master.memboost.running;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.ui.flux.util.compat.FrameLayoutCompat;
import com.welnetra.ui.units.Dimens;
import com.welnetra.ui.units.Layouts;
import com.welnetra.ui.vector.VectorDrawable;
import com.welnetra.ui.view.ProImageView;
import com.welnetra.base.cache.InstanceCache;

public class CircleButton extends FrameLayoutCompat {


    private int color = Color.WHITE;
    private Paint paint;
    private ProImageView imageView;


    public CircleButton(Context context) {
        super(context);
        paint = new Paint();
        // ViewGroups skip onDraw by default, so without clearing this flag the circle would never
        // be painted.
        setWillNotDraw(false);
        initViews(context);

        init();

    }


    private void initViews(Context context) {
        imageView = new ProImageView(context);
        // The image starts at zero size; onMeasure sets its real size and margins on each pass.
        imageView.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP));
        addView(imageView);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        int cx = getWidth() / 2;
        int cy = getHeight() / 2;

        // The radius is half the smaller side, so the circle fits inside the view; for example, a
        // 100×80 view gives centre (50,40) and radius 40.
        int r = cx > cy ? cy : cx;

        paint.setAntiAlias(true);
        paint.setColor(color);

        canvas.drawCircle(cx, cy, r, paint);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The icon is half the smaller side and is centred; in a 100×80 view it is about 40 px
        // square, with margins of 30 and 20.
        int maxSize = width > height ? height : width;
        int size = Dimens.scaleRounded(maxSize, 0.5f);
        int xPadding = (width - size) / 2;
        int yPadding = (height - size) / 2;
        Layouts.setSizeAndMargins(imageView, size, size, xPadding, yPadding);


        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    private void init() {

    }


    public void setColor(int newColor) {
        color = newColor;
        invalidate();
    }

    public void setIcon(int iconid, int color) {
        ThemeSingleton themeSingleton = InstanceCache.getInstance(ThemeSingleton.class);
        // The drawable for iconid must be a VectorDrawable, or this cast throws.
        imageView.setImage(((VectorDrawable) themeSingleton.getDrawable(iconid)).setTintColor(color));
    }


}
