/*
 * Renders one collapsible group row of the file-clean list: an icon or a colored circle, a title,
 * a size line, an arrow and a check box. The children are absolutely positioned, and their sizes
 * and margins are reapplied from DimensionConfig on every measure. bind attaches the row to an
 * AppItem and registers a listener, so later events on that item update the check box and animate
 * the title color; unbind or detaching from the window removes that listener. Tapping the check
 * box toggles selection, sometimes behind a confirm dialog. Tapping the row flips the expanded
 * state and sets key 15, so the next bind animates the arrow instead of snapping it into place.
 */
package com.welnetra.master.fileclean;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnetra.base.Logger;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.Listener;
import com.welnetra.base.util.SizeFormatter;
import com.welnetra.master.base.item.AppItem;
import com.welnetra.master.memboost.running.CircleButton;
import com.welnetra.master.memboost.running.CleanModeConfig;
import com.welnetra.master.memboost.running.DimensionConfig;
import com.welnetra.master.memboost.running.MyCheckBox;
import com.welnetra.master.stat.Statistics;
import com.welnetra.master.ui.dialog.CustomDialog;
import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.ui.flux.animation.ViewTransformHelper;
import com.welnetra.ui.flux.animation2.AnimationSet2;
import com.welnetra.ui.flux.animation2.AnimatorSet;
import com.welnetra.ui.flux.easing.DpUtils;
import com.welnetra.ui.flux.util.compat.FrameLayoutCompat;
import com.welnetra.ui.resource.ResourceDelegate;
import com.welnetra.ui.units.Layouts;
import com.welnetra.ui.vector.VectorDrawable;
import com.welnetra.ui.view.ProImageView;

import mobi.dlclean.boost.R;

public class GroupView extends FrameLayoutCompat {

    /**
     * Currently bound item. It is null until bind runs, and the click handlers, itemListener and
     * onDetachedFromWindow all read it, so bind must come before any of them.
     */
    AppItem item;
    MyCheckBox checkBox;

    private TextView titleView;
    private ProImageView arrowView;
    private ProImageView iconView;
    private TextView sizeView;
    private CircleButton circleButton;

    /**
     * Colors shared by the children. bgColor fills the circle and the checked box. accentColor
     * marks a selected title. iconColor marks an unselected title and also colors the size text
     * and tints the arrow.
     */
    private CleanModeConfig style;
    Context context;
    /**
     * bind adds this listener without removing it from an item bound earlier, so events from any
     * item other than the current one are dropped here.
     */
    private Listener<AppItem, Object> itemListener = new Listener<AppItem, Object>() {
        @Override
        public void onEvent(AppItem item, int event, Object data) {
            if (item != GroupView.this.item) {
                return;
            }

            // Copies the item's selection onto the check box and the title color for every event,
            // whatever its kind.
            checkBox.setChecked(item.isSelected());
            updateCheckColor();
        }
    };

    /**
     * Builds all children and wires both click handlers immediately, but nothing is bound yet, so
     * the row shows no item data until bind.
     */
    public GroupView(Context context, CleanModeConfig style) {
        super(context);
        this.style = style;
        this.context = context;
        initViews(context);
        setListeners();
    }

    /**
     * Each child gets zero-sized top-start layout params; real sizes and margins are only set in
     * onMeasure. The circle starts invisible, and bind decides whether the icon or the circle is
     * shown.
     */
    private void initViews(Context context) {
        final ResourceDelegate res = InstanceCache.getInstance(ThemeSingleton.class);
        final int bgColor = style.bgColor;

        circleButton = new CircleButton(context);
        circleButton.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP));
        circleButton.setColor(bgColor);
        ViewTransformHelper.setVisibility(circleButton, View.INVISIBLE);

        iconView = new ProImageView(context);
        iconView.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP));


        arrowView = new ProImageView(context);
        arrowView.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP));
        // The theme drawable is cast to VectorDrawable so it can be tinted with iconColor.
        arrowView.setImageDrawable(((VectorDrawable) res.getDrawable(1589219334)).setTintColor(style.iconColor));

        titleView = new TextView(context);
        titleView.setTextColor(style.accentColor);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        titleView.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP));

        sizeView = new TextView(context);
        sizeView.setTextColor(style.iconColor);
        sizeView.setSingleLine();
        sizeView.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP));

        checkBox = new MyCheckBox(context);
        checkBox.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP));
        checkBox.setCheckedColor(bgColor);


        // In a FrameLayout, later children draw on top, so the circle covers the icon and the
        // check box is drawn above everything else.
        addView(iconView);
        addView(circleButton);
        addView(titleView);
        addView(arrowView);
        addView(sizeView);
        addView(checkBox);

    }


    /**
     * Sizes and margins go into each child's layout params before super.onMeasure, so this measure
     * pass uses the current DimensionConfig values instead of the zero sizes from initViews.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final DimensionConfig d = InstanceCache.getInstance(DimensionConfig.class);

        Layouts.setSizeAndMargins(circleButton, d.groupCircleSize, d.groupCircleSize, d.groupCircleMarginStart,
                d.groupCircleMarginTop);

        iconView.setPadding(d.groupIconPadding, d.groupIconPadding, d.groupIconPadding, d.groupIconPadding);
        Layouts.setSizeAndMargins(iconView, d.groupIconSize, d.groupIconSize, d.groupIconMarginStart);

        arrowView.setPadding(d.groupArrowPadding, d.groupArrowPadding, d.groupArrowPadding, d.groupArrowPadding);
        Layouts.setSizeAndMargins(arrowView, d.groupArrowSize, d.groupArrowSize, d.groupArrowMarginStart,
                d.groupArrowMarginTop);

        Layouts.setTextSizeAndMargins(titleView, d.groupTitleTextSize, d.groupTitleWidth, d.groupTitleHeight,
                d.groupTitleMarginStart, d.groupTitleMarginTop);
        Layouts.setTextSizeAndMargins(sizeView, d.groupSizeTextSize, d.groupSizeWidth, d.groupSizeHeight,
                d.groupSizeMarginStart, d.groupSizeMarginTop);

        checkBox.setPadding(d.groupCheckBoxPaddingHorizontal, d.groupCheckBoxPaddingVertical,
                d.groupCheckBoxPaddingHorizontal, d.groupCheckBoxPaddingVertical);
        Layouts.setSizeAndMargins(checkBox, d.checkBoxWidth, d.groupCheckBoxHeight, d.checkBoxMarginStart);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Animates the title toward accentColor when the bound item is selected, and toward iconColor
     * otherwise. It uses the same 400 stride and 8dp target as animateArrow and needs a bound
     * item.
     */
    final void updateCheckColor() {
        final int color = item.isSelected() ? style.accentColor : style.iconColor;

        final AnimatorSet titleText = AnimatorSet.createDefault(2, titleView)
                .setFallback(color);

        AnimationSet2.sequence(titleText)
                .setStride(400)
                .setTarget(DpUtils.dp(8.0F))
                .start();
    }

    /**
     * The start and end values are always opposite: an expanded item goes from 180 to 0, and a
     * collapsed one from 0 to 180. These are the same end values bind sets directly when no
     * animation is pending.
     */
    private void animateArrow() {
        final int target2 = item.isExpanded() ? 0 : 180;
        final int initial2 = !item.isExpanded() ? 0 : 180;

        final AnimatorSet activeVector =
                AnimatorSet.createFor(9, arrowView)
                        .setTarget(initial2)
                        .setFallback(target2);

        AnimationSet2.sequence(activeVector)
                .setStride(400)
                .setTarget(DpUtils.dp(8.0F))
                .start();
    }

    /**
     * Neither handler touches the child views; each only changes the bound item.
     */
    private void setListeners() {
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting an item whose key 14 flag is true needs confirmation. The dialog
                // selects the item only on confirm, and cancel leaves it unselected. Deselecting,
                // or selecting an item without that flag, toggles immediately.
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
                                    // Only a confirmed selection is recorded; the direct toggle
                                    // path tracks nothing.
                                    Statistics.trackEvent("AdvancedClean.SelectAlert");
                                }
                            });
                    dialog.show();
                } else {
                    item.setSelected(!item.isSelected());
                }
            }
        });
        // A tap elsewhere on the row flips expansion and sets key 15. The next bind reads that
        // flag to animate the arrow and then clears it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("JW", "file clean: item is clicked");
                item.setExpanded(!item.isExpanded());
                item.setValue(15, true);
            }
        });
    }


    /**
     * Removes itemListener from the bound item. Call this before binding the row to another item,
     * because bind does not remove the listener from the previous one.
     */
    public void unbind() {
        item.getListeners().removeListener(itemListener);
    }

    /**
     * Also drops the listener when the row leaves the window, so a detached row stops reacting to
     * its item.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        item.getListeners().removeListener(itemListener);
    }

    /**
     * Registers the listener, then fills every child from the item's keyed values: key 1 is the
     * title, key 3 the size passed to SizeFormatter, key 13 selects the icon, key 5 a count, and
     * key 10 whether the check box shows.
     */
    public void bind(AppItem item) {
        this.item = item;
        this.item.getListeners().addListener(itemListener);

        final String name = this.item.getValue(1, null);
        final long size = this.item.getValue(3, 0L);
        String sizeText = SizeFormatter.formatSize(size);

        // Key 15 is set by a row tap. When it is present the arrow animates from its old position,
        // and the flag is cleared so later rebinds only place the arrow.
        boolean needAnimateArrow = this.item.getValue(15, false);

        // With no pending tap, the arrow is placed directly: translation 0 when expanded, 180 when
        // collapsed.
        if (needAnimateArrow == false) {
            if (this.item.isExpanded()) {
                ViewTransformHelper.getOrCreate(arrowView).setTranslationX(0.0F);
            } else {
                ViewTransformHelper.getOrCreate(arrowView).setTranslationX(180.0F);
            }
        } else {
            animateArrow();
            this.item.setValue(15, false);
        }

        // Both icon holders are hidden first so a reused row does not keep the previous item's
        // icon. Only the matching case below shows one, and unknown types leave both hidden.
        ViewTransformHelper.setVisibility(iconView, View.INVISIBLE);
        ViewTransformHelper.setVisibility(circleButton, View.INVISIBLE);

        // pick the icon by the item type
        switch (this.item.getValue(13, 0)) {
            // Type 1 shows the item's own drawable from key 2. If that is null, the icon view
            // still becomes visible but keeps whatever image it had before.
            case 1: {
                final Drawable icon = (Drawable) this.item.getValue(2, null);
                if (icon != null) {
                    iconView.setImageDrawable(icon);
                }
                ViewTransformHelper.setVisibility(iconView, View.VISIBLE);
            }
            break;
            case 2: {
                circleButton.setIcon(1599176248, Color.WHITE);
                ViewTransformHelper.setVisibility(circleButton, View.VISIBLE);
            }
            break;
            // Type 11 appends a localized suffix to the size text, then falls through to use the
            // same circle icon as types 3 and 4. For example, a size formatted as 12 MB becomes
            // "12 MB - " followed by that string.
            case 11:
                sizeText = sizeText + " - " + getResources().getString(R.string.depth_file_title);
            case 3:
            case 4: {
                circleButton.setIcon(1419696256, Color.WHITE);
                ViewTransformHelper.setVisibility(circleButton, View.VISIBLE);
            }
            break;
            case 5:
            case 9:
            case 10:
                circleButton.setIcon(1368131406, Color.WHITE);
                ViewTransformHelper.setVisibility(circleButton, View.VISIBLE);
                break;
            case 6: {
                circleButton.setIcon(1608745922, Color.WHITE);
                ViewTransformHelper.setVisibility(circleButton, View.VISIBLE);
            }
            break;
            case 7: {
                circleButton.setIcon(1537539794, Color.WHITE);
                ViewTransformHelper.setVisibility(circleButton, View.VISIBLE);
            }
            break;
            case 8: {
                circleButton.setIcon(1433048228, Color.WHITE);
                ViewTransformHelper.setVisibility(circleButton, View.VISIBLE);
            }
            break;

            default:
                break;
        }


        this.titleView.setText(name);
        this.titleView.setTextColor(this.item.isSelected() ? style.accentColor : style.iconColor);

        // The count defaults to -1, so a missing key and a zero count both leave the size text
        // unchanged. A count of 7 turns "12 MB" into "12 MB (7)", added after any type 11 suffix.
        final long count = this.item.getValue(5, -1L);
        if (count > 0) {
            sizeText = sizeText + " (" + String.valueOf(count) + ")";
        }

        this.sizeView.setText(sizeText);

        // Key 10 defaults to true, so the check box shows unless the item turns it off. When
        // hidden, its checked state is not refreshed, and INVISIBLE rather than GONE keeps its
        // space in the layout.
        if (this.item.getValue(10, true)) {
            checkBox.setChecked(this.item.isSelected(), false);
            ViewTransformHelper.setVisibility(checkBox, View.VISIBLE);
        } else {
            ViewTransformHelper.setVisibility(checkBox, View.INVISIBLE);
        }
    }
}
