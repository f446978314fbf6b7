/*
 * A Button styled in code with a fixed height, white pixel-sized text and a two-colour pressed
 * background from ViewUtils. setEnabled swaps both the text colour and the background between the
 * normal set and gray. setRadius changes the corners only when the current background is a
 * RoundRectShape2.
 */
package com.welnetra.master.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.Button;

import com.welnetra.master.ui.shape.ViewUtils;
import com.welnetra.ui.drawable.shape.RoundRectShape2;

import mobi.dlclean.boost.R;

/**
 * Page-styled button.
 * <p>
 * A radius can be assigned to a button.
 */
public class PageButton extends Button {

    public PageButton(Context context) {
        super(context);
        initStyle();
    }

    private void initStyle() {
        // Height and text size are read as pixel sizes, which is why the text size uses
        // COMPLEX_UNIT_PX.
        setHeight( getResources().getDimensionPixelSize( R.dimen.page_button_height ) );
        setTextColor( getResources().getColor( R.color.white ) );
        setTextSize( TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize( R.dimen.page_button_text_size ) );
        ViewUtils.setBackgroundKeepPadding( this,
                ViewUtils.createPressedDrawable( R.color.button_normal, R.color.button_pressed ) );

    }

    public void setRadius(int x, int y) {
        // With any other background, or none, this does nothing and reports nothing.
        if ( getBackground() != null && (getBackground() instanceof RoundRectShape2) ) {
            ((RoundRectShape2) getBackground()).setCornerRadii( x, y );
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled( enabled );
        Resources r = getResources();
        // The disabled state uses gray for both the normal and the pressed colour, so pressing a
        // disabled button shows no colour change.
        setTextColor( enabled ? r.getColor( R.color.white ) : Color.GRAY );
        if ( enabled ) {
            ViewUtils.setBackgroundKeepPadding( this,
                    ViewUtils.createPressedDrawable( R.color.button_normal, R.color.button_pressed ) );
        } else {
            ViewUtils.setBackgroundKeepPadding( this,
                    ViewUtils.createPressedDrawable( R.color.gray, R.color.gray ) );
        }
    }

}
