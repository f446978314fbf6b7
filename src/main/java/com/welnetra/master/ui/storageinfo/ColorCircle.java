/*
 * Builds a storage-usage ring as a FrameLayout: four ArcView rings for media, apps, other and
 * available space, an IndicatorView with segment labels, two centred text labels and a
 * SectorProgressView, all stacked as children. The constructor creates, styles and labels the
 * views in that order. setSegments places the coloured arcs end to end and passes the same angles
 * to the indicator. onMeasure sizes everything from the smaller measured dimension and stores the
 * diameter, origin and stroke widths. setOriginDia and the package getters reuse those values, and
 * animationMode picks thin or full strokes at measure time.
 */
package com.welnetra.master.ui.storageinfo;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnetra.master.ui.view.ArcView;
import com.welnetra.ui.drawable.shape.ArcShape;
import com.welnetra.ui.flux.animation.ViewTransformHelper;
import com.welnetra.ui.units.Dimens;
import com.welnetra.ui.units.Layouts;
import com.welnetra.ui.view.SectorProgressView;

import mobi.dlclean.boost.R;

public class ColorCircle extends FrameLayout {

    private TextView totalLabel;
    private TextView valueLabel;
    private SectorProgressView sectorProgress;
    private ArcView mediaArc;
    private ArcView appArc;
    private ArcView otherArc;
    private ArcView availableArc;
    private ArcView backgroundArc;
    private IndicatorView indicator;
    /**
     * These six values are written only in onMeasure, so they stay zero until the first measure
     * pass.
     */
    private int strokeWidth;
    private int side;
    private int originX;
    private int originY;
    private int diameter;
    private int highlightWidth;
    /**
     * Read only in onMeasure, and the setter does not request a layout, so a change applies at the
     * next measure pass.
     */
    private boolean animationMode = false;

    public ColorCircle(Context context) {
        super(context);
        // initViews must run first, because styleViews and initTexts dereference the views it
        // creates.
        initViews(context);
        styleViews(context);
        initTexts(context);
    }

    /**
     * Angles are laid end to end from 0. For example, media 90, apps 60 and other 30 give apps 90
     * to 150, other 150 to 180, and leave 180 to 360 to the full availableArc drawn beneath them.
     */
    public void setSegments(float media, float apps, float other) {
        mediaArc.setStartAngle(0.0f);
        mediaArc.setSweepAngle(media);
        appArc.setStartAngle(0.0f + media);
        appArc.setSweepAngle(apps);
        otherArc.setStartAngle(0.0f + media + apps);
        otherArc.setSweepAngle(other);
        availableArc.setSweepAngle(360.0f);
        // The indicator gets the same three sweeps and derives the available sweep itself as the
        // remainder of 360.
        indicator.setAngles(0.0f, media, apps, other);
    }

    private void initViews(Context context) {
        availableArc = new ArcView(context);
        availableArc.setLayoutParams(Layouts.createFrameParams(0, 0));

        appArc = new ArcView(context);
        appArc.setLayoutParams(Layouts.createFrameParams(0, 0));

        mediaArc = new ArcView(context);
        mediaArc.setLayoutParams(Layouts.createFrameParams(0, 0));

        otherArc = new ArcView(context);
        otherArc.setLayoutParams(Layouts.createFrameParams(0, 0));

        backgroundArc = new ArcView(context);
        backgroundArc.setLayoutParams(Layouts.createFrameParams(0, 0));

        indicator = new IndicatorView(context);
        indicator.setLayoutParams(Layouts.createFrameParams(0, 0));

        totalLabel = new TextView(context);
        totalLabel.setLayoutParams(Layouts.createFrameParams(0, 0, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        valueLabel = new TextView(context);
        valueLabel.setLayoutParams(Layouts.createFrameParams(0, 0, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        sectorProgress = new SectorProgressView(context);
        sectorProgress.setLayoutParams(Layouts.createFrameParams(0, 0));

        // FrameLayout draws children in the order they are added. The indicator and labels
        // therefore sit under the arcs, availableArc sits under the coloured arcs, and
        // sectorProgress is drawn on top.
        addView(indicator);
        addView(totalLabel);
        addView(valueLabel);
        addView(availableArc);
        addView(appArc);
        addView(mediaArc);
        addView(otherArc);
        addView(sectorProgress);
    }

    private void styleViews(Context context) {
        Resources resources = context.getResources();
        availableArc.setColor(resources.getColor(R.color.storage_page_available));
        availableArc.setStartAngle(0.0f);
        availableArc.setSweepAngle(0.0f);
        availableArc.setUseCenter(false);

        mediaArc.setColor(resources.getColor(R.color.storage_page_media));
        mediaArc.setUseCenter(false);

        appArc.setColor(resources.getColor(R.color.storage_page_app));
        appArc.setUseCenter(false);

        otherArc.setColor(resources.getColor(R.color.storage_page_other));
        otherArc.setUseCenter(false);

        totalLabel.setTextColor(resources.getColor(R.color.secondary_text_black));

        valueLabel.setTextColor(resources.getColor(R.color.black));

        // The 4dp stroke set below is replaced with highlightWidth on every onMeasure.
        sectorProgress.setProgress(0.0f);
        ArcShape arcShape = sectorProgress.shape;
        arcShape.setStrokeWidth(Dimens.dpToPx(4.0f));
        arcShape.setStrokeColor(resources.getColor(R.color.storage_page_media));
        arcShape.setUseCenter(false);
    }

    private void initTexts(Context context) {
        // Reads resources from the view itself, not from the context parameter.
        Resources resources = getResources();
        totalLabel.setText(resources.getString(R.string.storage_total));
    }

    public void setValueText(String text) {
        valueLabel.setText(text);
    }

    IndicatorView getIndicator() {
        return indicator;
    }

    TextView getTotalLabel() {
        return totalLabel;
    }

    TextView getValueLabel() {
        return valueLabel;
    }

    SectorProgressView getSectorProgress() {
        return sectorProgress;
    }

    int getStrokeWidth() {
        return strokeWidth;
    }

    int getHighlightWidth() {
        return highlightWidth;
    }

    int getDiameter() {
        return diameter;
    }

    ArcView getMediaArc() {
        return mediaArc;
    }

    ArcView getAppArc() {
        return appArc;
    }

    ArcView getOtherArc() {
        return otherArc;
    }

    ArcView getAvailableArc() {
        return availableArc;
    }

    /**
     * Only the four coloured arcs change visibility; the indicator, labels and sectorProgress are
     * untouched.
     */
    void hideArcs() {
        ViewTransformHelper.setVisibility(mediaArc, View.INVISIBLE);
        ViewTransformHelper.setVisibility(appArc, View.INVISIBLE);
        ViewTransformHelper.setVisibility(otherArc, View.INVISIBLE);
        ViewTransformHelper.setVisibility(availableArc, View.INVISIBLE);
    }

    void showArcs() {
        ViewTransformHelper.setVisibility(mediaArc, View.VISIBLE);
        ViewTransformHelper.setVisibility(appArc, View.VISIBLE);
        ViewTransformHelper.setVisibility(otherArc, View.VISIBLE);
        ViewTransformHelper.setVisibility(availableArc, View.VISIBLE);
    }

    /**
     * Reapplies the size, position and full strokeWidth stored by the last onMeasure without
     * remeasuring, which undoes the thin strokes of animation mode. If called before any measure
     * pass, every value is zero.
     */
    public void setOriginDia() {
        Layouts.setSizeAndMargins(availableArc, diameter, diameter, originX, originY);
        Layouts.setSizeAndMargins(appArc, diameter, diameter, originX, originY);
        Layouts.setSizeAndMargins(mediaArc, diameter, diameter, originX, originY);
        Layouts.setSizeAndMargins(otherArc, diameter, diameter, originX, originY);
        Layouts.setSizeAndMargins(backgroundArc, diameter, diameter, originX, originY);

        availableArc.setStrokeWidth(strokeWidth);
        mediaArc.setStrokeWidth(strokeWidth);
        appArc.setStrokeWidth(strokeWidth);
        otherArc.setStrokeWidth(strokeWidth);
    }

    public void setAnimationMode(boolean animationMode) {
        this.animationMode = animationMode;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The ring occupies a square of 62% of the smaller measured dimension, centred in this
        // view.
        side = Dimens.scaleRounded(Math.min(width, height), 0.62f);

        // With a height of 1000 and a side of 620, the top margin is (1000 - 620) / 2 = 190.
        int topMargin = (height - side) / 2;
        int marginStart = (width - side) / 2;

        // updateBounds uses only width, height and the 0.9 × side diameter to centre the
        // indicator's arc bounds; the margins are passed but not read there.
        indicator.updateBounds(width, height, Dimens.scaleRounded(side, 0.9f), marginStart, topMargin);
        Layouts.setSizeAndMargins(indicator, width, height);
        Layouts.setSizeAndMargins(this, width, height);

        // The stroke is 8% of the side, and the highlight stroke is 20% of that stroke.
        strokeWidth = Dimens.scaleRounded(side, 0.08f);
        highlightWidth = Dimens.scaleRounded(strokeWidth, 0.2f);
        ArcShape arcShape = sectorProgress.shape;
        arcShape.setStrokeWidth(highlightWidth);

        // The arc diameter is the side minus 1.6 strokes, recentred on its own. For example, a
        // height of 1000 and a diameter of 540 give offsetY 230.
        int diameter = side - Dimens.scaleRounded(strokeWidth, 1.6f);
        int offsetY = (height - diameter) / 2;
        int offsetX = (width - diameter) / 2;

        this.diameter = diameter;
        Layouts.setSizeAndMargins(sectorProgress, diameter, diameter, offsetX, offsetY);

        // Stored so that setOriginDia can restore this placement later without a measure pass.
        originX = offsetX;
        originY = offsetY;
        Layouts.setSizeAndMargins(availableArc, diameter, diameter, offsetX, offsetY);
        Layouts.setSizeAndMargins(appArc, diameter, diameter, offsetX, offsetY);
        Layouts.setSizeAndMargins(mediaArc, diameter, diameter, offsetX, offsetY);
        Layouts.setSizeAndMargins(otherArc, diameter, diameter, offsetX, offsetY);
        Layouts.setSizeAndMargins(backgroundArc, diameter, diameter, offsetX, offsetY);

        // In animation mode the arcs start with the thin highlight stroke; otherwise they use the
        // full stroke.
        if (animationMode) {
            availableArc.setStrokeWidth(highlightWidth);
            mediaArc.setStrokeWidth(highlightWidth);
            appArc.setStrokeWidth(highlightWidth);
            otherArc.setStrokeWidth(highlightWidth);
        } else {
            availableArc.setStrokeWidth(strokeWidth);
            mediaArc.setStrokeWidth(strokeWidth);
            appArc.setStrokeWidth(strokeWidth);
            otherArc.setStrokeWidth(strokeWidth);
        }

        // The value label is placed just below the total label
        int totalLabelWidth = Dimens.scaleRounded(side, 0.085f);
        // The start margin is 1.3 times the size value, and the top margin is 66% of what remains
        // of the side after that margin.
        int totalLabelMarginStart = Dimens.scaleRounded(totalLabelWidth, 1.3f);
        int totalLabelMarginTop = Dimens.scaleRounded(side - totalLabelMarginStart, 0.66f);
        Layouts.setTextSizeAndMargins(totalLabel, totalLabelWidth, ViewGroup.LayoutParams.WRAP_CONTENT, totalLabelMarginStart, 0, totalLabelMarginTop);

        int labelWidth = Dimens.scaleRounded(side, 0.16f);
        int labelMarginStart = Dimens.scaleRounded(labelWidth, 1.3f);
        // The value label's top margin adds the total label's start margin, its top margin and 2%
        // of the side, so it sits below the total label.
        int labelMarginTop = totalLabelMarginStart + totalLabelMarginTop + Dimens.scaleRounded(side, 0.02f);
        Layouts.setTextSizeAndMargins(valueLabel, labelWidth, ViewGroup.LayoutParams.WRAP_CONTENT, labelMarginStart, 0, labelMarginTop);

        // Called last so that FrameLayout measures the children with the layout params just set
        // above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void resetSectorProgress() {
        sectorProgress.reset();
    }
}
