/*
 * Draws label callouts for four storage segments, in the order media, apps, other and available,
 * around a circle. setAngles stores the start angle and sweeps, derives the available sweep as the
 * remainder, and requests a redraw. onMeasure sets the text size and measures each label's width
 * with detached TextViews. onDraw lays each RotatingLabelNode on its arc and nudges neighbouring
 * labels apart when they come within labelPadding, then draws them all. updateBounds supplies the
 * arc rectangle; until it is called, the rectangle is empty.
 */
package com.welnetra.master.ui.storageinfo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.welnetra.master.ui.view.RotatingLabelNode;
import com.welnetra.ui.units.Dimens;

import mobi.dlclean.boost.R;

public class IndicatorView extends View {
    private int labelPadding;
    private RectF arcBounds;
    private Paint strokePaint;
    private Paint textPaint;
    private RotatingLabelNode[] segments;
    /**
     * Refilled on every onDraw to fix the order in which neighbouring labels are compared.
     */
    RotatingLabelNode[] sortedSegments;
    private float[] sweepAngles;
    private float startAngle;
    /**
     * The index order here matches sweepAngles, segments and labelWidths.
     */
    String[] labels;
    private int[] labelWidths;
    /**
     * Each IndicatorView holds its own four views, created from its own context.
     */
    private TextView[] labelViews = new TextView[4];

    public IndicatorView(Context context) {
        super(context);
        arcBounds = new RectF();
        segments = new RotatingLabelNode[4];
        sortedSegments = new RotatingLabelNode[4];
        sweepAngles = new float[4];
        labels = new String[4];
        labelWidths = new int[4];
        initPaints(context);
    }

    private void initPaints(Context context) {
        Resources resources = context.getResources();

        labels[0] = resources.getString(R.string.storage_media);
        labels[1] = resources.getString(R.string.storage_apps);
        labels[2] = resources.getString(R.string.storage_other);
        labels[3] = resources.getString(R.string.storage_available);

        // Each node is constructed with the previous one, and the two assignments below close the
        // chain into a ring of four.
        RotatingLabelNode previous = segments[0] = new RotatingLabelNode(labels[0], null);
        for (int i = 1; i < segments.length; i++) {
            segments[i] = new RotatingLabelNode(labels[i], previous);
            previous = segments[i];
        }

        segments[0].prev = segments[3];
        segments[3].next = segments[0];

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(resources.getColor(R.color.storage_page_indicator));
        // Keeps the stroke at least 1 pixel wide.
        strokePaint.setStrokeWidth(Math.max(Dimens.dpToPx(1.0f), 1));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(resources.getColor(R.color.primary_text_black));
        Typeface typeface = Typeface.create("sans-serif-thin", Typeface.NORMAL);
        textPaint.setTypeface(typeface);

        // These TextViews are never added to a parent; they serve only to measure label widths in
        // onMeasure.
        for (int i = 0; i < 4; i++) {
            labelViews[i] = new TextView(context);
            labelViews[i].setText(labels[i]);
        }
    }

    /**
     * Centres a square of the given diameter in width by height. For example, a width of 1000 and
     * a diameter of 558 give left = 221.
     */
    public void updateBounds(int width, int height, int diameter, int marginStart, int marginTop) {
        float left = ((float) (width - diameter)) / 2.0f;
        float top = ((float) (height - diameter)) / 2.0f;
        arcBounds.set(left, top, ((float) diameter) + left, ((float) diameter) + top);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        MeasureSpec.getSize(heightMeasureSpec);

        // Text size is 3.5% of the measured width, and the padding between labels is 1.8 times
        // that text size.
        int textSize = Dimens.scaleRounded(width, 0.035f);
        textPaint.setTextSize(textSize);
        labelPadding = Dimens.scaleRounded(textSize, 1.8f);

        // UNSPECIFIED specs measure each label at its natural width, using textPaint's text size
        // and typeface.
        int wSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int screen = 0;
        for (; screen < this.labels.length; screen++) {
            labelViews[screen].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            labelViews[screen].setTypeface(textPaint.getTypeface());
            labelViews[screen].measure(wSpec, hSpec);
            labelWidths[screen] = labelViews[screen].getMeasuredWidth();
        }
        // Default measuring sets this view's own measured size; the label views do not affect it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float currentAngle = startAngle;
        boolean needOverlapCheck = false;

        // Each segment is laid out on the arc starting where the previous sweep ended, beginning
        // at startAngle.
        for (int i = 0; i < 4; i++) {
            float sweepAngle = sweepAngles[i];
            RotatingLabelNode currentSegment = segments[i];
            currentSegment.layout(currentAngle, sweepAngle, arcBounds);
            currentSegment.advance(labelPadding);
            currentAngle += sweepAngle;
            needOverlapCheck = true;
        }

        if (needOverlapCheck) {
            // Ordering available, media, apps, other makes the loop compare three pairs: available
            // with media, media with apps, and apps with other.
            sortedSegments[0] = segments[3];
            sortedSegments[1] = segments[0];
            sortedSegments[2] = segments[1];
            sortedSegments[3] = segments[2];

            // Repair any overlapping segments
            for (int j = 0; j < 3; j++) {
                RotatingLabelNode currentNode = sortedSegments[j];
                RotatingLabelNode nextNode = sortedSegments[j + 1];

                // When two labels are closer than labelPadding, gap is the shortfall. If the next
                // node is unprocessed, or its push fails, the current node is pulled instead.
                if (currentNode.isNear(nextNode, labelPadding)) {
                    float distance = currentNode.angularDistance(nextNode);
                    float gap = labelPadding - distance;
                    if (!nextNode.processed || !nextNode.tryPush(gap, labelPadding)) {
                        currentNode.tryPull(gap, labelPadding);
                    }
                } else if (!currentNode.isBlocked(nextNode, labelPadding)) {
                    continue;
                } else if (!nextNode.isFlipped()) {
                    continue;
                } else {
                    currentNode.onLeft = !currentNode.onLeft;
                    float distance = currentNode.angularDistance(nextNode);
                    float gap = labelPadding - distance;
                    boolean forcePull = false;
                    currentNode.moveBy(gap, forcePull);
                }

            }
        }

        // Draw the segments
        for (int j = 0; j < 4; j++) {
            // Each segment is drawn with the width measured for the label at the same index.
            segments[j].draw(canvas, labelWidths[j], strokePaint, textPaint);
        }
    }

    public void setAngles(float startAngle, float mediaSweep, float appSweep, float otherSweep) {
        this.startAngle = startAngle;
        sweepAngles[0] = mediaSweep;
        sweepAngles[1] = appSweep;
        sweepAngles[2] = otherSweep;
        // The available sweep is the remainder: media 90, apps 60 and other 30 leave 180. A total
        // above 360 makes it negative.
        sweepAngles[3] = 360.0f - mediaSweep - appSweep - otherSweep;
        invalidate();
    }
}
