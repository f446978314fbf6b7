/*
 * Builds a title bar in code. It is a FrameLayout with two children: a LinearLayout pinned left
 * that holds the back arrow and a single-line title, and an empty LinearLayout pinned right for
 * widgets the caller adds. The constructor runs initViews before applyStyle, because the styling
 * step paints a rounded background onto the left container that initViews creates. Callers then
 * fill the bar through setTitle, setLeftButtonListener and addRightView, or reach the children
 * through the getters.
 */
package com.welnetra.master.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.master.ui.shape.ViewUtils;
import com.welnetra.ui.resource.ResourceDelegate;
import com.welnetra.ui.units.Dimens;
import com.welnetra.ui.vector.VectorDrawable;
import com.welnetra.ui.view.ProImageView;

import mobi.dlclean.boost.R;

/**
 * Navigation bar is a pre-defined composite view which contains a back
 * arrow, title text and optional right container to install other UI widget.
 */
public class NavigationBar extends FrameLayout {

    /**
     * Holds both the arrow and the title, so a click listener set on it fires for taps on either
     * one.
     */
    private LinearLayout leftContainer;
    private TextView titleView;
    private ProImageView backArrow;
    private LinearLayout rightContainer;
    private Context context;

    public NavigationBar(Context context) {
        super( context );
        this.context = context;
        initViews();
        applyStyle();
    }

    /**
     * The listener goes on the whole left container rather than on the arrow alone, so taps on the
     * title trigger it too.
     */
    public void setLeftButtonListener(View.OnClickListener listener) {
        leftContainer.setOnClickListener( listener );
    }

    public void setTitle(CharSequence title) {
        titleView.setText( title );
    }

    private void initViews() {
        Resources res = context.getResources();
        ResourceDelegate r =
                InstanceCache.getInstance(ThemeSingleton.class);

        int white = res.getColor( R.color.white );

        backArrow = new ProImageView( context );
        // The arrow drawable comes from the theme's ResourceDelegate and is cast to VectorDrawable
        // so it can be tinted white to match the title text.
        backArrow.setImage( ((VectorDrawable)r.getDrawable( 1425844779 )).setTintColor( white ) );
        titleView = new TextView( context );
        // Single line with an end ellipsis stops a long title from wrapping and making the bar
        // taller.
        titleView.setSingleLine( true );
        titleView.setEllipsize( TextUtils.TruncateAt.END );
        titleView.setGravity( Gravity.CENTER_VERTICAL );
        // COMPLEX_UNIT_PX is used because getDimension already returns pixels, so no second
        // density scaling is applied.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension( R.dimen.page_top_text_size ));
        titleView.setTextColor( white );

        leftContainer = new LinearLayout(context);
        int leftPadding = (int)res.getDimension( R.dimen.page_top_button_margin_left );
        // Left padding comes from resources, the right side keeps a fixed 10dp gap after the
        // title, and top and bottom get 1dp each.
        leftContainer.setPadding( leftPadding, Dimens.dpToPx( 1 ), Dimens.dpToPx( 10 ), Dimens.dpToPx( 1 ) );
        leftContainer.setOrientation( LinearLayout.HORIZONTAL );
        leftContainer.setGravity( Gravity.CENTER_VERTICAL );
        // The arrow gets a fixed width and height from dimens, while the title after it wraps its
        // content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)res.getDimension( R.dimen.page_top_button_width ), (int)res.getDimension( R.dimen.page_top_button_height ) );
        leftContainer.addView( backArrow, params );
        params = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
        leftContainer.addView(titleView, params );
        titleView.setPadding( res.getDimensionPixelOffset( R.dimen.page_top_text_margin_left ), 0,0,0 );
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        addView( leftContainer, layoutParams );

        rightContainer = new LinearLayout( context );
        rightContainer.setGravity( Gravity.CENTER_VERTICAL );
        int rightPadding = (int)res.getDimension( R.dimen.page_top_rightx_padding );
        rightContainer.setPadding( rightPadding, 0, 0, 0 );
        // These params are replaced by the ones passed to addView below, which carry the same size
        // and gravity.
        rightContainer.setLayoutParams( new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL ) );

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT );
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        addView( rightContainer, layoutParams );
    }

    /**
     * Views are appended left to right inside the right container, using that container's default
     * LinearLayout params.
     */
    public void addRightView( View v ) {
        rightContainer.addView( v );
    }

    public ProImageView getBackArrow() {
        return backArrow;
    }

    public TextView getTitleView() {
        return titleView;
    }

    private void applyStyle() {
        setBackgroundColor( context.getResources().getColor( R.color.home_deep_blue ) );
        // Only the left container gets the rounded drawable, so the tappable arrow-and-title area
        // has its own shape against the deep blue bar.
        ViewUtils.setBackgroundKeepPadding( leftContainer, ViewUtils.createRoundedDrawable() );
    }

    public LinearLayout getLeftContainer() {
        return leftContainer;
    }

}
