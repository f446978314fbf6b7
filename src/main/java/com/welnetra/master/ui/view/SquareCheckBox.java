/*
 * A checkbox built as a horizontal row: a 20dp rounded square icon followed by a 230dp text label.
 * The constructor must run createViews first, because styling, layout and listener binding all use
 * the two child views it makes. The state lives in the checked field. setChecked redraws the icon
 * and notifies the listener only on a real change, and both toggle and icon taps go through it.
 * Taps on the label toggle the box unless a text click listener is set.
 */
package com.welnetra.master.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.ui.drawable.shape.RoundRectShape2;
import com.welnetra.ui.units.Dimens;
import com.welnetra.ui.view.ProImageView;

import mobi.dlclean.boost.R;

/**
 * Square style check box with a text label.
 */
public class SquareCheckBox extends LinearLayout implements Checkable {

    private ProImageView checkIcon;

    private TextView label;

    /**
     * Starts false, and the icon shows no mark until setChecked is first called.
     */
    private boolean checked;

    private SquareCheckBoxListener onCheckedChangeListener;

    private OnClickListener onTextClickListener;
    private Context context;

    public SquareCheckBox(Context context) {
        super( context );
        this.context = context;
        createViews();
        applyStyle();
        layoutChildren();
        bindListeners();
    }

    private void bindListeners() {
        checkIcon.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        } );
        label.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleTextClick();
            }
        } );
    }

    /**
     * A set text listener replaces toggling rather than adding to it. The listener is handed the
     * label view, not this checkbox.
     */
    final void handleTextClick() {
        if ( onTextClickListener == null ) {
            toggle();
        } else {
            onTextClickListener.onClick( label );
        }
    }

    private void createViews() {
        checkIcon = new ProImageView( context );
        label = new TextView( context );
    }

    private void applyStyle() {
        Resources r = getResources();

        // The icon background is filled from a theme colour state list and has 3dp corners.
        Drawable d = new RoundRectShape2()
                .setFillColorStateList( InstanceCache.getInstance(ThemeSingleton.class).getColorStateList( -1762654702 ) )
                .setCornerRadii( Dimens.dpToPx( 3 ), Dimens.dpToPx( 3 ) );
        checkIcon.setBackgroundDrawable( d );

        // dpToPx returns pixels, so the unit here is COMPLEX_UNIT_PX.
        label.setTextSize( TypedValue.COMPLEX_UNIT_PX, Dimens.dpToPx( 16 ) );
        label.setTextColor( r.getColor( R.color.page_background ) );
    }

    private void layoutChildren() {
        setOrientation( HORIZONTAL );

        LayoutParams layoutParams = new LayoutParams( Dimens.dpToPx( 20 ), Dimens.dpToPx( 20 ) );
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.rightMargin = Dimens.dpToPx( 5 );
        addView( checkIcon, layoutParams );

        layoutParams = new LayoutParams( Dimens.dpToPx( 230 ), LayoutParams.WRAP_CONTENT );
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView( label, layoutParams );

    }

    @Override
    public void setChecked(boolean checked) {
        // update holds the old value. Comparing it after the assignment lets setChecked(false) on
        // an unchecked box run without a callback.
        boolean update = this.checked;
        this.checked = checked;

        Drawable drawable = null;
        // Unchecked passes a null image, which clears the mark. The inset is reapplied on every
        // call, whether or not the state changed.
        if ( this.checked ) {
            drawable = InstanceCache.getInstance(ThemeSingleton.class).getDrawable( 1604770817 );
        }
        checkIcon.setImage( drawable );
        checkIcon.setImageInset( Dimens.scaleDp( 2 ) );

        if ( update != this.checked && onCheckedChangeListener != null ) {
            onCheckedChangeListener.onCheckedChanged( this, this.checked );
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked( !checked );
    }

    public void setText(String s) {
        label.setText( s );
    }

    public void setOnCheckedChangeListener(SquareCheckBoxListener listener) {
        this.onCheckedChangeListener = listener;
    }

    /**
     * Takes pixels, like the 16dp default that applyStyle converts to pixels.
     */
    public void setTextSize(int textSize) {
        label.setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize );
    }

    public void setOnTextClickListener(OnClickListener listener) {
        this.onTextClickListener = listener;
    }

}
