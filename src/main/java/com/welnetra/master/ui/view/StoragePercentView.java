/*
 * Draws a ring chart of four storage segments around two centred lines of text. While spinning,
 * looping spring animations drive the segments; at rest, the segments are sized from the data
 * provider's percentages and labels are placed around them with collision adjustment. The
 * constructor builds the paints, a closed ring of four label nodes and the resolved colors, and
 * onMeasure fixes the arc bounds that onDraw reads. start lazily creates five animators whose step
 * callbacks write into animateStartAngles and sweepOffset and then invalidate. onDraw chooses its
 * data by whether the total animator is active.
 */
package com.welnetra.master.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.welnetra.base.util.SizeFormatter;
import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.flux.animation2.TransitionListener;
import com.welnetra.ui.flux.animation2.ValueAnimation;
import com.welnetra.ui.flux.easing.DpUtils;
import com.welnetra.ui.units.Dimens;

import mobi.dlclean.boost.R;

/**
 * 
 * 特殊的画图容器，首页显示概况的控件  Storage means modern Hard-disk, SD_card etc. 
 */
public class StoragePercentView extends View {
    
    private static final int STROKE_WIDTH = Dimens.dpToPx(12);

    /**
     * Square bounds of the ring, recomputed in each onMeasure; onDraw takes both the chart's
     * centre and its radius from here.
     */
    private RectF arcBounds = new RectF();

    /**
     * Widest label in pixels, only ever grown by measureMaxLabelWidth, and 0 until that method
     * runs.
     */
    private int maxLabelWidth = 0;

    private DataSeries dataProvider;

    // Label widget support
    RotatingLabelNode[] segments = new RotatingLabelNode[4];

    /**
     * The same four nodes, reordered on each idle frame as 3, 0, 1, 2 so the collision pass starts
     * from the last segment.
     */
    RotatingLabelNode[] sortedSegments = new RotatingLabelNode[4];

    /**
     * Rotation of the whole ring in degrees, written by the total animator; onDraw truncates it to
     * an int before taking it modulo 360.
     */
    float sweepOffset = 0;

    /**
     * Boundary angles of the four segments while spinning; the animators overwrite these entries
     * in place, so the initial values hold only until start runs.
     */
    float[] animateStartAngles = new float[] {10f, 25f, 50f, 90f};

    ValueAnimation[] segmentAnimators = new ValueAnimation[4];

    /* 颜色 个数需与数据项个数一致 */
    public static final int[] SEGMENT_COLORS = new int[] {R.color.storage_item_media,
            R.color.storage_item_app, R.color.storage_item_other, R.color.storage_item_available};

    /**
     * Colors resolved once from SEGMENT_COLORS, indexed by segment like the data values.
     */
    private int[] resolvedColors;

    private Paint arcPaint, borderPaint, textPaint;

    private float smallTextSize, bigTextSize;

    static final int BIG_TEXT_SIZE = Dimens.dpToPx(20);

    static final int SMALL_TEXT_SIZE = Dimens.dpToPx(15);

    /**
     * Drives sweepOffset; its isActive state is what makes onDraw use animated angles instead of
     * the provider's data.
     */
    ValueAnimation totalAnimator;

    public StoragePercentView(Context context, DataSeries data) {
        super(context);
        dataProvider = data;
        initPaints();
        initColors();
    }

    private void initPaints() {
        Resources ress = getResources();
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(STROKE_WIDTH);
        arcPaint.setColor(ress.getColor(R.color.storage_item_available));

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(ress.getColor(R.color.white));
        // Clamped to at least one pixel, whatever dpToPx(1) returns.
        borderPaint.setStrokeWidth(Math.max(Dimens.dpToPx(1), 1));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(ress.getColor(R.color.white));
        textPaint.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
        bigTextSize = BIG_TEXT_SIZE;
        smallTextSize = SMALL_TEXT_SIZE;
        // The small size is left on the paint so that measureMaxLabelWidth measures labels at the
        // size they are drawn.
        textPaint.setTextSize(smallTextSize);

        // Each node receives the previous one at construction; the two assignments after the loop
        // join node 3 and node 0, so the four form a closed ring. Labels come from provider
        // indices 0 to 3, so the provider must supply at least four.
        segments[0] = new RotatingLabelNode(dataProvider.getLabel(0), null);
        for (int i = 1; i < segments.length; i++) {
            segments[i] = new RotatingLabelNode(dataProvider.getLabel(i), segments[i - 1]);
        }
        segments[0].prev = segments[3];
        segments[3].next = segments[0];
    }

    private void initColors() {
        Resources ress = getResources();
        setBackgroundColor(ress.getColor(R.color.page_background));
        resolvedColors = new int[4];
        for (int i = 0; i < resolvedColors.length; i++) {
            resolvedColors[i] = ress.getColor(SEGMENT_COLORS[i]);
        }
    }

    /**
     * Returns the live array rather than a copy, so callers see, and can change, the angles the
     * animators write.
     */
    public final float[] getAnimateStartAngles() {
        return animateStartAngles;
    }

    /**
     * Each animator is created only once, so repeated start calls reuse it. Each segment animator
     * runs from its start angle to that angle plus 360 with its own spring frequency (5, 3, 1.5 or
     * 1), so the segments turn at different rates.
     */
    private void createAnimators() {
        for (int i = 0; i < segmentAnimators.length; i++) {
            final float[] springFrequencies = {5f, 3f, 1.5f, 1f};
            if (segmentAnimators[i] == null) {
                final int seg = i;
                segmentAnimators[i] = ValueAnimation.ofInt()
                        .setFrom(animateStartAngles[seg])
                        .setTo(360 + animateStartAngles[seg])
                        .setInterpolator(DpUtils.createSpring(springFrequencies[seg], 2))
                        .setDuration(2500)
                        .setStopMode(0)
                        .addListener(new TransitionListener() {

                            @Override
                            public void onEnd(Transition transition, boolean isReverse) {
                                // Restarting on every forward end keeps the spin looping until
                                // stop is called.
                                if (!isReverse) {
                                    segmentAnimators[seg].restart();
                                }
                            }

                            @Override
                            public void onStep(Transition transition) {
                                // onDraw gets the animated boundaries by reading this shared
                                // array; invalidate schedules that redraw.
                                animateStartAngles[seg] = (Float) segmentAnimators[seg].getValue();
                                invalidate();
                            }

                        });
            }
        }
        // A separate animator rotates the whole ring from 0 to 360 degrees on its own spring.
        if (totalAnimator == null) {
            totalAnimator = ValueAnimation.ofInt()
                    .setFrom(0f)
                    .setTo(360f)
                    .setInterpolator(DpUtils.createSpring(1.5f, 2.5f))
                    .setDuration(2500)
                    .setStopMode(0)
                    .addListener(new TransitionListener() {

                        @Override
                        public void onEnd(Transition transition, boolean isReverse) {
                            if (!isReverse)
                                totalAnimator.restart();
                        }

                        @Override
                        public void onStep(Transition transition) {
                            sweepOffset = (Float) totalAnimator.getValue();
                            invalidate();
                        }

                    });
        }
    }

    public void start() {
        createAnimators();
        for (int i = 0; i < 4; i++) {
            segmentAnimators[i].start();
        }
        totalAnimator.start();
    }

    /**
     * Requires an earlier start, because the animators exist only after createAnimators has run.
     */
    public void stop() {
        for (int i = 0; i < 4; i++) {
            segmentAnimators[i].stop();
        }
        totalAnimator.stop();
    }

    /**
     * Measures with textPaint's current size, which is the small size after construction and after
     * each onDraw. The width never shrinks, so removing a long label leaves the old maximum in
     * place.
     */
    public void measureMaxLabelWidth() {
        String text;
        float width;
        for (int i = 0; i < dataProvider.getCount(); i++) {
            text = dataProvider.getLabel(i);
            width = textPaint.measureText(text);
            if (width > maxLabelWidth) {
                maxLabelWidth = (int) width;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets the measured dimension; the rest only derives the ring geometry. For example,
        // 700 by 1000 gives r = 700 / 3.5 = 200 around (350, 500), with bounds (150, 300, 550,
        // 700).
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        /* 高度 */
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        /* 宽度 */
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        /* 半径 */
        float r = Math.min(w, h) / 3.5f;
        /* 弧形坐标 */
        float cw = w / 2f;
        float ch = h / 2f;

        arcBounds.set(cw - r, ch - r, cw + r, ch + r);
    }
    

    /**
     * Returns true as soon as any value equals exactly 0; an empty array gives false.
     */
    private boolean containsZero(float[] data) {
        boolean ret = false;
        for (float f : data) {
            if (f == 0) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = arcBounds.centerX();
        float cy = arcBounds.centerY();
        super.onDraw(canvas);
        // Spinning frames use the boundary angles, and idle frames use the provider's percentages.
        final boolean animating = totalAnimator != null && totalAnimator.isActive();
        final float[] angleInfo = animating ? animateStartAngles : dataProvider.getValues();
        // When a segment is zero at rest, a full ring is drawn first, underneath the segments, in
        // arcPaint's current color.
        if (!animating && containsZero(angleInfo)) {
            canvas.drawArc(arcBounds, 0, 360, false, arcPaint);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(bigTextSize);
        // The large line sits below the centre and the small line above it, each offset by half
        // the big text size; the large line shows the provider's getTimestamp value formatted by
        // SizeFormatter.
        canvas.drawText(SizeFormatter.formatSize(dataProvider.getTimestamp()), cx, cy
                + bigTextSize / 2, textPaint);
        textPaint.setTextSize(smallTextSize);
        canvas.drawText(getResources().getString(R.string.storage_total), cx, cy
                - bigTextSize / 2, textPaint);
        textPaint.setTextSize(smallTextSize);

        float radius;
        float archSize, startAngle;

        // The int cast happens before the modulo, so 370.6 becomes 370 and then 10.
        startAngle = (int) sweepOffset % 360;
        // Spacing unit passed to the label nodes, one and a quarter times the small text size; a
        // small size of 40 px gives 50.
        radius = smallTextSize + smallTextSize / 4;
        float angleLeft = 360;
        boolean labelsUpdated = false;
        for (int i = 0; i < 4; i++) {
            archSize = 0f;
            // Values below 0.001 draw nothing and advance startAngle by 0, though idle frames
            // still lay out their label.
            if (angleInfo[i] >= 0.001f) {
                if (animating) {
                    // While spinning, each arc runs to the next boundary and the last one takes
                    // whatever is left: from 10, 25, 50 and 90 the arcs are 15, 25 and 40 degrees,
                    // and the last gets 360 - 80 = 280.
                    if (i == 3) { // last
                        archSize = angleLeft;
                    } else {
                        archSize = angleInfo[i + 1] - angleInfo[i];
                    }
                } else {
                    // At rest the values are percentages, so 25 becomes 90 degrees.
                    archSize = 360f * angleInfo[i] / 100;
                }
                angleLeft -= archSize;
                arcPaint.setColor(resolvedColors[i]);
                canvas.drawArc(arcBounds, startAngle, archSize, false, arcPaint);
            }

            // Labels are laid out only at rest, against the arc just drawn and before startAngle
            // advances.
            if (!animating) {
                labelsUpdated = true;
                RotatingLabelNode seg = segments[i];
                seg.layout(startAngle, archSize, arcBounds);
                seg.advance(radius);
            }
            startAngle += archSize;
        }
        // Collision pass over neighbouring labels. When a pair is near, the overlap (radius minus
        // their angular distance) is pushed onto b if b is already processed, and a is pulled back
        // when that push fails or when b is unprocessed. When the pair is blocked and b is
        // flipped, a switches side and moves by its own overlap.
        if (!animating && labelsUpdated) {
            sortedSegments[0] = segments[3];
            sortedSegments[1] = segments[0];
            sortedSegments[2] = segments[1];
            sortedSegments[3] = segments[2];
            for (int i = 0; i < 3; i++) {
                RotatingLabelNode a = sortedSegments[i];
                RotatingLabelNode b = sortedSegments[i + 1];
                if (a.isNear(b, radius)) {
                    float angularDistance = a.angularDistance(b);
                    if (b.processed) {
                        if (!b.tryPush(radius - angularDistance, radius)) {
                            a.tryPull(radius - angularDistance, radius);
                        }
                    } else {
                        a.tryPull(radius - angularDistance, radius);
                    }
                } else if (a.isBlocked(b, radius)) {
                    if (b.isFlipped()) {
                        a.onLeft = !a.onLeft;
                        a.moveBy(radius - a.angularDistance(b), false);
                    }
                }
            }

            // Labels are drawn only on idle frames, so they are absent while the ring spins.
            for (int i = 0; i < 4; i++) {
                segments[i].draw(canvas, maxLabelWidth, borderPaint, textPaint);
            }

        }

        // Any span left between the last segment and 360 is filled in whatever color arcPaint last
        // received.
        if (startAngle < 360) {
            canvas.drawArc(arcBounds, startAngle, 360 - startAngle, false, arcPaint);
        }
    }

}
