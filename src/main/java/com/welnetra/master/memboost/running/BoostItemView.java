/*
 * Draws one running-app row: an icon, a single-line title and subtitle, and a MyCheckBox, all
 * built in code and placed by margins that onMeasure reapplies from the cached BoostItemDimens on
 * every pass. bind ties the view to an AppItem, fills the texts, sets the checkbox and title
 * colour without animation, and registers changeListener on that item. Tapping the checkbox only
 * flips the item's checked flag. The checkbox and the animated title colour change when
 * changeListener receives an event for the bound item.
 */
package com.welnetra.master.memboost.running;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.Listener;
import com.welnetra.base.util.SizeFormatter;
import com.welnetra.master.memboost.model.AppItem;
import com.welnetra.ui.flux.animation2.AnimationSet2;
import com.welnetra.ui.flux.animation2.AnimatorSet;
import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.flux.easing.DpUtils;
import com.welnetra.ui.flux.util.compat.FrameLayoutCompat;
import com.welnetra.ui.units.Layouts;
import com.welnetra.ui.view.ProImageView;

class BoostItemView extends FrameLayoutCompat {
    MyCheckBox checkBox;
    /**
     * The AppItem last passed to bind. changeListener compares events against it by identity, and
     * the checkbox click flips its checked state.
     */
    AppItem item;
    private ProImageView icon;
    private TextView titleView;
    private TextView subtitleView;

    public BoostItemView(Context context) {
        super(context);
        initViews(context);
        initListeners();
    }

    private void initViews(Context context) {
        icon = new ProImageView(context);
        // These zero-sized params with start and top gravity are placeholders. onMeasure sets the
        // real sizes and margins, so each child is placed by its margins inside the frame.
        LayoutParams params = new LayoutParams(0, 0, Gravity.START | Gravity.TOP);
        icon.setLayoutParams(params);

        titleView = new TextView(context);
        titleView.setTextColor(BoostItemDimens.primaryTextColor);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        params = new LayoutParams(0, 0, Gravity.START | Gravity.TOP);
        titleView.setLayoutParams(params);

        subtitleView = new TextView(context);
        subtitleView.setTextColor(BoostItemDimens.secondaryTextColor);
        subtitleView.setSingleLine();
        params = new LayoutParams(0, 0, Gravity.START | Gravity.TOP);
        subtitleView.setLayoutParams(params);

        checkBox = new MyCheckBox(context);
        params = new LayoutParams(0, 0, Gravity.START | Gravity.TOP);
        checkBox.setLayoutParams(params);

        addView(icon);
        addView(titleView);
        addView(subtitleView);
        addView(checkBox);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes come from the shared BoostItemDimens instance. They are applied before
        // super.onMeasure so the children are measured with the current params rather than the
        // zero placeholders.
        BoostItemDimens dimens = InstanceCache.getInstance(BoostItemDimens.class);
        icon.setPadding(dimens.iconPadding, dimens.iconPadding, dimens.iconPadding, dimens.iconPadding);

        Layouts.setSizeAndMargins(icon, dimens.iconSize, dimens.iconSize, dimens.iconMarginLeft);
        Layouts.setTextSizeAndMargins(titleView, dimens.titleTextSize,
                dimens.textWidth, dimens.titleHeight, dimens.textMarginLeft, dimens.titleMarginTop);
        Layouts.setTextSizeAndMargins(subtitleView, dimens.subtitleTextSize,
                dimens.textWidth, dimens.subtitleHeight, dimens.textMarginLeft, dimens.subtitleMarginTop);
        checkBox.setPadding(dimens.checkBoxPaddingHorizontal, dimens.checkBoxPaddingVertical,
                dimens.checkBoxPaddingHorizontal, dimens.checkBoxPaddingVertical);
        // The checkbox spans the full item height, and this padding shrinks the square that
        // MyCheckBox draws inside it.
        Layouts.setSizeAndMargins(checkBox, dimens.checkBoxWidth, dimens.itemHeight, dimens.checkBoxMarginLeft);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private Listener<AppItem, Boolean> changeListener = new Listener<AppItem, Boolean>() {
        @Override
        public void onEvent(AppItem data, int what, Boolean newSate) {
            // This is an identity check: events for any other AppItem, such as one whose row was
            // recycled to show a different item, leave this view untouched.
            if (data == item) {
                checkBox.setChecked(newSate);
                updateTitleColor();
            }

        }
    };

    void updateTitleColor() {
        // This reads the item's state after it has changed. A checked item animates its title
        // toward the primary colour and an unchecked one toward the secondary colour, over 400 ms.
        final int endColor = item.isChecked() ? BoostItemDimens.primaryTextColor : BoostItemDimens.secondaryTextColor;
        AnimationSet2 animationSet2 = AnimationSet2.sequence(new Transition[]{
                AnimatorSet.createDefault(2, titleView)
                .setFallback(endColor),
        }).setDuration(400).setInterpolator(DpUtils.of(8.0f));

        animationSet2.start();

    }

    private void initListeners() {
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the item's flag is flipped here. The checkbox and title are updated later
                // in changeListener, when an event for this item arrives.
                item.setChecked(!item.isChecked());
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the listener that bind registered on the bound item.
        item.clearListener();
        super.onDetachedFromWindow();
    }

    public void bind(AppItem item) {
        this.item = item;
        item.setListener(changeListener);
        String nameString = item.getLabel();
        String sizeString = SizeFormatter.formatSize(item.getMemory());
        // Title and subtitle each join two values with the second in parentheses. For example,
        // label Maps and package com.x.maps give Maps(com.x.maps).
        String title = nameString + "(" + item.getPackageName() + ")";
        String subtitle = sizeString + "(" + item.getPidLabels() + ")";
        icon.setImage(item.getIcon());
        titleView.setText(title);
        // The colour is set directly instead of through updateTitleColor, so a recycled row shows
        // the new item's state at once.
        titleView.setTextColor(item.isChecked() ? BoostItemDimens.primaryTextColor : BoostItemDimens.secondaryTextColor);
        subtitleView.setText(subtitle);

        // Passing false skips the check animation. MyCheckBox acts only when the state differs
        // from its current one.
        checkBox.setChecked(item.isChecked(), false);
    }

}
