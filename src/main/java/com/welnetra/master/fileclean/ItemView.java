/*
 * Renders one child row of the file-clean list with a bold title, a size line and a check box,
 * positioned by sizes and margins reapplied from DimensionConfig in onMeasure. bind attaches an
 * AppItem and registers a listener that keeps the check box and title color matched to the item's
 * selection, until unbind or detaching removes it. Tapping the check box toggles selection, and
 * first asks for confirmation when the item's key 14 flag is set.
 */
package com.welnetra.master.fileclean;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.Listener;
import com.welnetra.base.util.SizeFormatter;
import com.welnetra.base.util.StringUtils;
import com.welnetra.master.base.item.AppItem;
import com.welnetra.master.memboost.running.CleanModeConfig;
import com.welnetra.master.memboost.running.DimensionConfig;
import com.welnetra.master.memboost.running.MyCheckBox;
import com.welnetra.master.stat.Statistics;
import com.welnetra.master.ui.dialog.CustomDialog;
import com.welnetra.ui.flux.animation.ViewTransformHelper;
import com.welnetra.ui.flux.animation2.AnimationSet2;
import com.welnetra.ui.flux.animation2.AnimatorSet;
import com.welnetra.ui.flux.easing.DpUtils;
import com.welnetra.ui.flux.util.compat.FrameLayoutCompat;
import com.welnetra.ui.units.Layouts;

import mobi.dlclean.boost.R;

public class ItemView extends FrameLayoutCompat {


    /**
     * Bound item. It is null until bind, and the listener, the click handler and
     * onDetachedFromWindow all read it.
     */
    AppItem item;
    MyCheckBox checkBox;
    private TextView titleView;
    private TextView sizeView;
    private CleanModeConfig style;
    Context context;
    /**
     * Ignores events from any item other than the bound one, because bind does not remove this
     * listener from an earlier item.
     */
    private Listener<AppItem, Object> itemListener = new Listener<AppItem, Object>() {
        @Override
        public void onEvent(AppItem item, int event, Object data) {
            if (item != ItemView.this.item) {
                return;
            }

            checkBox.setChecked(item.isSelected());
            updateTextColor();
        }
    };

    public ItemView(Context context, CleanModeConfig style) {
        super(context);
        this.style = style;
        this.context = context;
        initViews(context);
        setListeners();
    }

    private void initViews(Context context) {

        titleView = new TextView(context);
        titleView.setTextColor(style.accentColor);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP));

        sizeView = new TextView(context);
        sizeView.setTextColor(style.iconColor);
        sizeView.setSingleLine();
        sizeView.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP));

        checkBox = new MyCheckBox(context);
        checkBox.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP));
        checkBox.setCheckedColor(style.bgColor);

        // Children have zero-sized top-start params here, and onMeasure sets their real sizes. The
        // check box is added last, so it draws above the text views.
        addView(titleView);
        addView(sizeView);
        addView(checkBox);

    }


    /**
     * The title and size line share width and start margin and differ only in text size, height
     * and top margin, which places the size line under the title. Params are set before
     * super.onMeasure so they apply in this pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final DimensionConfig d = InstanceCache.getInstance(DimensionConfig.class);

        Layouts.setTextSizeAndMargins(titleView, d.itemTitleTextSize, d.itemTextWidth, d.itemTitleHeight,
                d.itemTextMarginStart, d.itemTitleMarginTop);
        Layouts.setTextSizeAndMargins(sizeView, d.itemSizeTextSize, d.itemTextWidth, d.itemSizeHeight,
                d.itemTextMarginStart, d.itemSizeMarginTop);

        checkBox.setPadding(d.itemCheckBoxPaddingHorizontal, d.itemCheckBoxPaddingVertical,
                d.itemCheckBoxPaddingHorizontal, d.itemCheckBoxPaddingVertical);
        Layouts.setSizeAndMargins(checkBox, d.checkBoxWidth, d.itemCheckBoxHeight, d.checkBoxMarginStart);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Same color animation as the group row: accentColor for a selected item, iconColor otherwise,
     * with stride 400 and an 8dp target.
     */
    final void updateTextColor() {
        final int color = item.isSelected() ? style.accentColor : style.iconColor;

        final AnimatorSet backgroundText = AnimatorSet.createDefault(2, titleView)
                .setFallback(color);

        AnimationSet2.sequence(backgroundText)
                .setStride(400)
                .setTarget(DpUtils.dp(8.0F))
                .start();
    }


    private void setListeners() {

        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting an item flagged under key 14 needs confirmation: the confirm button
                // selects the item and records the event, while cancel changes nothing. Any other
                // tap toggles selection directly.
                if (!item.isSelected() && item.getValue(14, false)) {
                    final CustomDialog dialog = new CustomDialog(context);
                    dialog.setTitleText(R.string.file_item_select_title)
                            .setMessage(R.string.file_item_select_tips)
                            .setCancelText(R.string.dialog_button_cancel)
                            .setConfirmText(R.string.dialog_button_select)
                            .setCancelListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            })
                            .setConfirmListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    item.setSelected(true);
                                    Statistics.trackEvent("AdvancedClean.SelectAlert");
                                }
                            });
                    dialog.show();
                } else {
                    item.setSelected(!item.isSelected());
                }
            }
        });
    }


    /**
     * Call this before rebinding to another item, because bind adds the listener without removing
     * it from the old one.
     */
    public void unbind() {
        item.getListeners().removeListener(itemListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        item.getListeners().removeListener(itemListener);
    }

    /**
     * Unlike the group row, this row puts the count in the title rather than the size line. A name
     * "Cache" with key 5 equal to 3 shows "Cache (3)", while the default -1 or a 0 leaves the bare
     * name.
     */
    public void bind(AppItem item) {
        this.item = item;
        this.item.getListeners().addListener(itemListener);

        final String name = this.item.getValue(1, null);
        String titleText = name;
        final long count = this.item.getValue(5, -1L);
        if (count > 0) {
            titleText = name + " (" + String.valueOf(count) + ")";
        }
        this.titleView.setText(titleText);
        this.titleView.setTextColor(this.item.isSelected() ? style.accentColor : style.iconColor);

        // Type 6 appends the key 9 text after the size, such as "2 MB - " plus that text, but only
        // when the text is non-empty. Every other type shows just the formatted size.
        final int skeleton = this.item.getValue(13, 0);
        final long size = this.item.getValue(3, 0L);
        switch (skeleton) {
            case 6: {
                final String info = this.item.getValue(9, "");
                String sizeText = SizeFormatter.formatSize(size);
                if (StringUtils.isEmpty(info) == false) {
                    sizeText = sizeText + " - " + info;
                }

                this.sizeView.setText(sizeText);
            }
            break;
            default: {
                final String sizeText = SizeFormatter.formatSize(size);
                this.sizeView.setText(sizeText);
            }

            break;
        }

        // Key 10 defaults to true. A false value hides the check box, but INVISIBLE keeps its
        // space, so the text does not shift.
        if (this.item.getValue(10, true)) {
            checkBox.setChecked(this.item.isSelected(), false);
            ViewTransformHelper.setVisibility(checkBox, View.VISIBLE);
        } else {
            ViewTransformHelper.setVisibility(checkBox, View.INVISIBLE);
        }
    }

}
