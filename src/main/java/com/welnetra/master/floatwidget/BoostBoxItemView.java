/*
 * One BoostBox slot, showing an icon above a one-line title, created by BoostBoxContainer. A null
 * shortcut makes the slot an add placeholder with a theme icon and the default title. Otherwise
 * the title is the shortcut name and the icon is filled in later by loadIcon on a background task.
 * Each measure places the icon and title from the slot's own height and width. A click opens
 * either the shortcut's box activity or the main activity, then records a mode on the float widget
 * model.
 */
package com.welnetra.master.floatwidget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.task.BackgroundTask;
import com.welnetra.master.boostbox.BoostBoxUtil;
import com.welnetra.master.boostbox.apps.Shortcut;
import com.welnetra.master.floatwidget.model.FloatWidgetModel;
import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.ui.flux.util.compat.FrameLayoutCompat;
import com.welnetra.ui.resource.ResourceDelegate;
import com.welnetra.ui.units.Dimens;
import com.welnetra.ui.units.Layouts;
import com.welnetra.ui.view.ProImageView;

import mobi.dlclean.boost.R;

class BoostBoxItemView extends FrameLayoutCompat {

    ProImageView icon;
    private TextView title;
    final FloatWidgetPanel panel;
    /**
     * True once the slot has an icon to keep; loadIcon does nothing while this is set.
     */
    boolean usingDefaultIcon = false;

    Shortcut entry;

    BoostBoxItemView(FloatWidgetPanel panel, Context context, Shortcut entry) {
        super(context);
        this.panel = panel;
        this.entry = entry;

        initViews(context);
        setupClick();
    }

    private void initViews(Context context) {
        // The zero sizes are placeholders; BoostBoxContainer overwrites the width and height on
        // each measure.
        setLayoutParams(new FrameLayout.LayoutParams(0,0,Gravity.BOTTOM));

        final Resources res = getResources();
        final int white = res.getColor(R.color.white);

        icon = new ProImageView(context);
        icon.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.BOTTOM));

        // A null entry is the placeholder slot, and setting the flag stops loadIcon from building
        // an icon from entry.category.
        if (entry==null) {
            final ResourceDelegate theme = InstanceCache.getInstance(ThemeSingleton.class);
            icon.setImageDrawable(theme.getDrawable(1529807896));
            usingDefaultIcon = true;
        }

        title = new TextView(context);
        title.setTextColor(white);
        final String defaultTitle = res.getString(R.string.boost_box_add_title);
        title.setText(entry==null ? defaultTitle : entry.name);
        title.setSingleLine();
        title.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        title.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.BOTTOM));

        addView(icon);
        addView(title);
    }

    final void loadIcon() {
        // fetchIcon builds the category icon and hands the bitmap to postResult, and applyIcon
        // receives it through onPostExecute. Setting the flag afterwards makes later reloadIcons
        // calls skip this slot.
        if (!usingDefaultIcon) {
            new BackgroundTask() {
                @Override
                protected void runInBackground(Object param) {
                    fetchIcon((Shortcut) param);
                }
                @Override
                protected void onPostExecute(Object result) {
                    applyIcon((Bitmap) result);
                }
                protected void fetchIcon(Shortcut entry) {
                    final Bitmap pngBitmap = BoostBoxUtil.createBoxIcon(entry.category, true);
                    postResult(pngBitmap);
                }
                protected void applyIcon(Bitmap bm) {
                    icon.setImageDrawable(new BitmapDrawable(bm));
                    usingDefaultIcon = true;
                }
            }.execute(entry);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);
        layoutChildren(w, h);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void layoutChildren(int w, int h) {
        // All sizes derive from the height. With h=200 and w=100, the title is near 26 px and the
        // slot near 195. The icon is 68% of the smaller of slot and width, near 68, centred with
        // side margins of 16. The icon and title bottom margins are about 1.78 and 1.8 title
        // sizes, near 46 and 47.
        final int titleSize = Dimens.scaleRounded(h, 0.13F);
        final int slotSize = h - Dimens.scaleRounded(titleSize, 0.18F);
        final int realSize = Dimens.scaleRounded(slotSize>w ? w : slotSize, 0.68F);
        final int iconMarginH = (w-realSize)/2;
        final int iconMarginB = Dimens.scaleRounded(titleSize, 1.78F);
        final int titleMarginB = Dimens.scaleRounded(titleSize, 1.8F);

        Layouts.setSizeAndMargins(icon, realSize, realSize, new int[]{iconMarginH, 0, 0, iconMarginB});
        Layouts.setTextSizeAndMargins(title, titleSize, w, titleMarginB, new int[]{0, 0, 0, 0});
    }

    private void setupClick() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a shortcut, the category's box activity is launched through the panel's
                // context without a transition, tagged with entry_from 0, and the model mode is
                // set to 5. For the placeholder, the panel opens the main activity and the mode is
                // set to 4.
                if (entry!=null) {
                    final Intent intent = BoostBoxUtil.createBoxIntent(entry.category);
                    intent.putExtra("entry_from", 0);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    panel.context.startActivity(intent);
                    InstanceCache.getInstance(FloatWidgetModel.class).setMode(5);
                } else {
                    panel.openMainActivity(120);
                    InstanceCache.getInstance(FloatWidgetModel.class).setMode(4);
                }
            }
        });
    }
}
