/*
 * Builds a vertically scrolling list of four fixed rows. Each row has an icon, a title, a size
 * text that starts as the calculating string, and a percent text. The three TextViews of each row
 * are stored in three parallel lists, so index i in every list addresses row i from the top.
 * Callers fill the rows later through the index setters, which accept only 0 to 3.
 */
package com.welnetra.master.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welnetra.base.Asserts;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.ui.units.Dimens;
import com.welnetra.ui.view.ProImageView;

import java.util.ArrayList;
import java.util.List;

import mobi.dlclean.boost.R;

/**
 * Panel to hold four scrollable storage information.
 *
 */
public class StorageDetailPanel extends FrameLayout {

    /**
     * Parallel lists that initViews fills in row order; after construction each holds exactly four
     * entries.
     */
    private List<TextView> titleViews = new ArrayList<>();
    private List<TextView> memSizeViews = new ArrayList<>();
    private List<TextView> percentViews = new ArrayList<>();

    /**
     * Computed once when the class is loaded, not per instance.
     */
    static final int headerPadding = Dimens.dpToPx(20);
    static final int textSize      = Dimens.dpToPx(15);
    private Context context;

    public StorageDetailPanel(Context context) {
        super( context );
        this.context = context;
        initViews();
    }

    @SuppressLint("RtlHardcoded")
    private void initViews() {
        Resources r = getResources();
        Context c = context;

        LinearLayout parent = new LinearLayout(context);
        parent.setOrientation( LinearLayout.VERTICAL );
        ScrollView scrollView = new ScrollView( c );
        // Zero height with weight 1 lets the ScrollView take all of the parent's height. Its
        // content container wraps its rows and scrolls when they are taller.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0 );
        layoutParams.weight = 1;
        parent.addView( scrollView, layoutParams );
        LinearLayout contentContainer = new LinearLayout( c );
        contentContainer.setOrientation( LinearLayout.VERTICAL );
        layoutParams = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
        scrollView.addView(contentContainer, layoutParams );

        int textColor = r.getColor( R.color.storage_types_list_text_color );
        TextView textView;

        // One theme drawable id per row, in display order. The loop bound of 4 must match this
        // array and the 0 to 3 checks in the setters.
        int[] resources = new int[]{
                1459201092, 1401593871,
                1545119524, 1581521273
        };
        for ( int i = 0; i < 4; i++ ) {
            LinearLayout rowContainer = new LinearLayout( c );
            rowContainer.setOrientation( LinearLayout.HORIZONTAL );
            int padding = Dimens.dpToPx( 15 );
            // Rows have no bottom padding, so the gap between rows comes from the next row's top
            // padding.
            rowContainer.setPadding( padding, padding, padding, 0 );
            rowContainer.setGravity( Gravity.CENTER_VERTICAL );
            contentContainer.addView( rowContainer, new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );

            ProImageView image = new ProImageView( c );
            image.setImage(
                    InstanceCache.getInstance(ThemeSingleton.class).getDrawable( resources[i] ) );
            int iconSize = (int)r.getDimension( R.dimen.storage_group_icon_size );
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    iconSize, iconSize );
            rowContainer.addView( image, params );

            // Add title text

            textView = createTextView( c, textSize, textColor );
            // Zero width with weight 1 gives the title whatever width is left after the icon and
            // the fixed-width size and percent columns.
            params = new LinearLayout.LayoutParams( 0, LayoutParams.WRAP_CONTENT, 1 );
            params.leftMargin = Dimens.dpToPx( 15 );
            rowContainer.addView( textView, params );
            titleViews.add( textView );

            // The size column is 82dp wide and right-aligned, with a 30dp gap before the 50dp
            // percent column, so the values line up across rows.
            int memSizeWidth = Dimens.dpToPx( 82 );
            textView = createTextView( c, textSize, textColor );
            textView.setGravity( Gravity.RIGHT | Gravity.CENTER_VERTICAL );
            params = new LinearLayout.LayoutParams( memSizeWidth, LayoutParams.WRAP_CONTENT );
            params.rightMargin = Dimens.dpToPx( 30 );
            rowContainer.addView( textView, params );
            // Only the size text gets an initial value; the titles and percents stay empty until
            // set.
            textView.setText( r.getString( R.string.calculating ) );
            memSizeViews.add( textView );

            textView = createTextView( c, textSize, textColor );
            textView.setGravity( Gravity.RIGHT | Gravity.CENTER_VERTICAL );
            params = new LinearLayout.LayoutParams(Dimens.dpToPx( 50 ), LayoutParams.WRAP_CONTENT );
            rowContainer.addView( textView, params );
            percentViews.add( textView );

        }

        addView( parent );
    }

    private TextView createTextView(Context context, int textSize, int color) {
        TextView tv = new TextView( context );
        tv.setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize );
        tv.setTextColor( color );
        tv.setSingleLine();
        // The thin sans-serif family is requested by name, and Typeface.create falls back to a
        // default typeface if the device lacks it.
        tv.setTypeface( Typeface.create( "sans-serif-thin", Typeface.NORMAL ) );
        return tv;
    }

    public void setTitle(int i, String title) {
        // The range check runs before get, so a bad index is caught by Asserts.checkArgument
        // before it reaches the list.
        Asserts.checkArgument( i >= 0 && i <= 3 );
        this.titleViews.get( i ).setText( title );
    }

    public void setMemSize(int i, String size) {
        Asserts.checkArgument( i >= 0 && i <= 3);
        this.memSizeViews.get( i ).setText( size );
    }

    public void setPercent(int i, String percent) {
        Asserts.checkArgument( i >= 0 && i <= 3 );
        percentViews.get( i ).setText( percent );
    }

}
