/*
 * Full-screen overlay that shows progress while apps are force stopped one at a time. It shows the
 * current app's icon and name, a counter such as " 2/3", and an animated total of memory freed.
 * SuperBoostTask fills it with setParams and calls showNext on each progress message; showApp
 * refreshes the labels and restarts the memory animation. A button in the top right toggles the
 * layout between its full and shrunk forms. A four-value state field, advanced by clicks and by
 * animation ends, drives that toggle. All views are built in code by initViews before applyTexts
 * and applyColors write into them.
 */
package com.welnetra.master.memboost.utils.killer.superboost;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetra.base.Asserts;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.util.SizeFormatter;
import com.welnetra.master.base.report.PackageUtil;
import com.welnetra.master.stat.Statistics;
import com.welnetra.master.memboost.model.ProcessRecord;
import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.ui.flux.animation2.AnimationSet2;
import com.welnetra.ui.flux.animation2.AnimatorSet;
import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.flux.animation2.TransitionListener;
import com.welnetra.ui.flux.animation2.ValueAnimation;
import com.welnetra.ui.flux.easing.DpUtils;
import com.welnetra.ui.flux.util.compat.FrameLayoutCompat;
import com.welnetra.ui.resource.ResourceDelegate;
import com.welnetra.ui.units.Dimens;
import com.welnetra.ui.units.Layouts;
import com.welnetra.ui.vector.VectorDrawable;
import com.welnetra.ui.view.ProImageView;

import java.util.ArrayList;
import java.util.List;

import mobi.dlclean.boost.R;

public class SuperBoostMaskView extends FrameLayoutCompat {
    /**
     * Pixel sizes computed once, when the class initializes.
     */
    private static final int ringSize = Dimens.dpToPx(185f);
    private static final int containerSize = Dimens.dpToPx(185f);
    private static final int horizontalPadding = Dimens.dpToPx(12f);
    private static final int titleTextSize = Dimens.dpToPx(14f);
    private static final int iconSize = Dimens.dpToPx(16f);
    private static final int badgeTopMargin = Dimens.dpToPx(12f);
    private static final int badgeRightMargin = Dimens.dpToPx(12f);
    private static final int iconLeftMargin = Dimens.dpToPx(8f);
    private static final int panelHeight = Dimens.dpToPx(136f);
    private static final int panelInsetX = Dimens.dpToPx(48f);
    private static final int collapsedInsetX = Dimens.dpToPx(36f);
    private static final int bottomInset = Dimens.dpToPx(36f);
    private static final int appIconSize = Dimens.dpToPx(34f);
    private static final int appIconRightMargin = Dimens.dpToPx(8f);
    private static final int timerTextSize = Dimens.dpToPx(65f);
    private static final int counterTextSize = Dimens.dpToPx(15f);
    private static final int expandedCounterTextSize = Dimens.dpToPx(28f);
    private static final int tipsTextSize = Dimens.dpToPx(16f);
    private static final int contentLeftPadding = Dimens.dpToPx(4f);
    private static final int subTitleTextSize = Dimens.dpToPx(16f);
    private static final int appIconLargeSize = Dimens.dpToPx(60f);
    private static final int appNameTextSize = Dimens.dpToPx(26f);

    /**
     * Read from dimension resources in initViews, and reused by animateMask to compute offsets.
     */
    private int clearMarginTop;// super_mask_clear_size_margin_top
    private int subContainerMarginTop;// super_mask_sub_container_margin_top
    private int tipsMarginBottom;// super_tips_view_margin_bottom

    private FrameLayout rootLayout;

    private FrameLayout foldLayer;
    private LinearLayout foldButton;
    /**
     * Package-visible; its text switches between the fold and expand strings when an animation
     * ends.
     */
    TextView foldLabel;
    private ProImageView foldIcon;

    private TextView cleaningCountView;
    /**
     * Shows the freed-memory total; showApp writes it directly and timer rewrites it on each step.
     */
    TextView timerView;
    private TextView progressView;

    private LinearLayout tipsLayout;
    private LinearLayout bottomLayout;
    private LinearLayout statsLayout;

    private TextView stopHint;
    private TextView tipsText;

    private ImageView appIcon;
    private ProImageView tipsIcon;
    private TextView appName;

    /**
     * Created on the first showApp and reused; each app restarts it from its current value.
     */
    ValueAnimation timer;
    /**
     * Built on the first click and reused in both directions by reversing it.
     */
    private AnimationSet2 animator;

    /**
     * Private copy of the records passed to setParams, so later changes to the caller's list do
     * not reach it.
     */
    private final List<ProcessRecord> items = new ArrayList<>();
    private LinearLayout appInfoLayout;

    /**
     * Memory of the apps already passed; the app on screen is not yet included.
     */
    private long releasedMemory = 0;
    /**
     * Zero-based position in items of the app now shown.
     */
    private int index = 0;
    private int count = 0;
    /**
     * Height from the last measure pass; animateMask uses it for offsets.
     */
    private int measuredHeight;

    /**
     * 1 expanded and idle, 2 shrinking, 3 shrunk and idle, 4 expanding; clicks act only in 1 and
     * 3.
     */
    int state = 1;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks in states 2 and 4 fall to default and are ignored, so tapping again mid-run
            // starts nothing. The listener in animateMask moves 2 to 3 and 4 to 1.
            switch (state) {
                case 1:
                    Statistics.trackEvent("superboot.page", "layout.switch.btn", "shrink");
                    animateMask(true);
                    state = 2;
                    break;
                case 3:
                    Statistics.trackEvent("superboot.page", "layout.switch.btn", "expand");
                    animateMask(false);
                    state = 4;
                    break;
                default:
                    break;
            }
        }
    };

    public SuperBoostMaskView(Context context) {
        super(context);
        initViews(context);
        applyTexts();
        applyColors();
    }

    private void initViews(Context context) {
        Resources resources = getResources();
        clearMarginTop = resources.getDimensionPixelSize(R.dimen.super_mask_clear_size_margin_top);
        subContainerMarginTop = resources.getDimensionPixelSize(R.dimen.super_mask_sub_container_margin_top);
        tipsMarginBottom = resources.getDimensionPixelSize(R.dimen.super_tips_view_margin_bottom);

        // Full-size layer that holds only the toggle button; the animation moves it when the
        // layout shrinks.
        foldLayer = new FrameLayout(context);
        FrameLayout.LayoutParams l1 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);

        foldLayer.setLayoutParams(l1);

        foldIcon = new ProImageView(context);
        LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(iconSize, iconSize);
        foldIcon.setLayoutParams(l2);

        foldLabel = new TextView(context);
        foldLabel.setGravity(Gravity.CENTER);
        foldLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

        LinearLayout.LayoutParams l3 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        l3.leftMargin = iconLeftMargin;
        foldLabel.setLayoutParams(l3);

        // The only view given a click listener; it routes to the state switch above.
        foldButton = new LinearLayout(context);
        foldButton.setGravity(Gravity.CENTER);
        foldButton.setOnClickListener(clickListener);
        FrameLayout.LayoutParams l4 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT
        );
        l4.topMargin = badgeTopMargin;
        l4.rightMargin = badgeRightMargin;
        foldButton.setLayoutParams(l4);

        foldButton.addView(foldIcon);
        foldButton.addView(foldLabel);

        foldLayer.addView(foldButton);

        timerView = new TextView(context);
        timerView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        timerView.setGravity(Gravity.CENTER);
        timerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, timerTextSize);

        FrameLayout.LayoutParams l6 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL
        );
        // The timer sits clearMarginTop below the top edge; the stats row sits at
        // subContainerMarginTop.
        l6.topMargin = clearMarginTop;
        timerView.setLayoutParams(l6);

        cleaningCountView = new TextView(context);
        cleaningCountView.setTypeface(Typeface.DEFAULT_BOLD);
        cleaningCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, counterTextSize);

        progressView = new TextView(context);
        progressView.setTypeface(Typeface.DEFAULT_BOLD);
        progressView.setTextSize(TypedValue.COMPLEX_UNIT_PX, counterTextSize);

        // The "cleaning" label and the " i/n" counter sit side by side. This row and tipsLayout
        // are the two views that animateMask moves by their measured offsets.
        statsLayout = new LinearLayout(context);
        statsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        FrameLayout.LayoutParams l7 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL
        );
        l7.topMargin = subContainerMarginTop;
        statsLayout.setLayoutParams(l7);

        statsLayout.addView(cleaningCountView);
        statsLayout.addView(progressView);

        tipsIcon = new ProImageView(context);
        LinearLayout.LayoutParams l8 = new LinearLayout.LayoutParams(appIconSize, appIconSize);
        l8.rightMargin = appIconRightMargin;
        tipsIcon.setLayoutParams(l8);

        tipsText = new TextView(context);
        tipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipsTextSize);

        tipsLayout = new LinearLayout(context);
        tipsLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        FrameLayout.LayoutParams l9 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
        );
        l9.bottomMargin = tipsMarginBottom;
        tipsLayout.setLayoutParams(l9);
        tipsLayout.addView(tipsIcon);
        tipsLayout.addView(tipsText);

        appIcon = new ImageView(context);
        LinearLayout.LayoutParams l10 = new LinearLayout.LayoutParams(appIconLargeSize, appIconLargeSize);
        appIcon.setLayoutParams(l10);

        appName = new TextView(context);
        appName.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        appName.setSingleLine();
        appName.setEllipsize(TextUtils.TruncateAt.END);
        // A raw pixel count, not converted from dp like the other sizes.
        appName.setMaxWidth(440);
        appName.setTextSize(TypedValue.COMPLEX_UNIT_PX, appNameTextSize);

        stopHint = new TextView(context);
        stopHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleTextSize);

        appInfoLayout = new LinearLayout(context);
        appInfoLayout.setOrientation(LinearLayout.VERTICAL);
        appInfoLayout.setPadding(contentLeftPadding, 0, 0, 0);
        appInfoLayout.setGravity(Gravity.CENTER);
        appInfoLayout.addView(appName);
        appInfoLayout.addView(stopHint);

        // White strip of height containerSize pinned to the bottom, holding the current app's
        // icon, name and stop hint.
        bottomLayout = new LinearLayout(context);
        bottomLayout.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams l11 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, containerSize, Gravity.BOTTOM
        );
        bottomLayout.setLayoutParams(l11);
        bottomLayout.addView(appIcon);
        LinearLayout.LayoutParams l12 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        l12.leftMargin = Dimens.dpToPx(8f);
        bottomLayout.addView(appInfoLayout, l12);

        // Child order sets drawing order: bottomLayout is added last and draws over the others.
        rootLayout = new FrameLayout(context);
        rootLayout.addView(foldLayer);
        rootLayout.addView(timerView);
        rootLayout.addView(statsLayout);
        rootLayout.addView(tipsLayout);
        rootLayout.addView(bottomLayout);

        addView(rootLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        setFocusableInTouchMode(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Stored before delegating so animateMask can use the offered height. The first animation
        // then keeps this value inside the animator.
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setParams(List<ProcessRecord> l) {
        // Resets all progress: the counter restarts at " 1/n" and the memory total at zero. An
        // empty list shows nothing and leaves the earlier icon and name on screen.
        items.clear();
        items.addAll(l);
        index = 0;
        count = items.size();
        releasedMemory = 0L;

        if (items != null && items.size() > 0) {
            showApp(items.get(0));
        }
    }

    /**
     * Example with 10, 20 and 30 MB: setParams shows app 1 and animates 0 to 10. The first
     * showNext adds 10 and animates to 30, and the second adds 20 and animates to 60. A further
     * call moves index past the end and changes nothing on screen.
     */
    public void showNext() {
        index++;
        if (items != null && index <= count - 1) {
            ProcessRecord record = items.get(index);
            Asserts.checkState(record != null);
            // The previous app's memory is added only when the next one is shown. So the last
            // app's memory reaches the animation target but never releasedMemory.
            releasedMemory += items.get(index - 1).getMemory();
            showApp(record);
        }
    }

    private void animateMask(boolean collapse) {
        // Both rows' offsets relative to rootLayout are measured only here. They are fixed into
        // the animator's fallback values, and later layout changes do not update them.
        if (animator == null) {
            Point p1 = Layouts.getOffsetInWindow(statsLayout, rootLayout);
            Point p2 = Layouts.getOffsetInWindow(tipsLayout, rootLayout);

            // Grouped as rootLayout with timerView at duration 100, statsLayout at 350, tipsLayout
            // at 350, then foldLayer. The stats row's second fallback is measuredHeight -
            // subContainerMarginTop - panelHeight - containerSize, e.g. 1920 - 300 - 408 - 555 =
            // 657 px.
            animator = AnimationSet2.sequence(
                    AnimationSet2.sequence(
                            AnimatorSet.createFor(2, rootLayout)
                                    .setTarget(0)
                                    .setFallback(containerSize),

                            AnimatorSet.createFor(13, timerView)
                                    .setTarget(1)
                                    .setFallback(0)
                    ).setDuration(100).setInterpolator(DpUtils.decelerate(2.5f)),

                    AnimationSet2.sequence(
                            AnimatorSet.createFor(1).setInterpolator(DpUtils.accelerateDecelerate(5.5f))
                                    .setFallback(panelInsetX - p1.x)
                                    .setTarget(0),

                            AnimatorSet.createFor(2).setInterpolator(DpUtils.accelerateDecelerate(1.5f))
                                    .setFallback(measuredHeight - subContainerMarginTop - panelHeight - containerSize)
                                    .setTarget(0)
                    ).setDuration(350).bindArgs(statsLayout),

                    AnimationSet2.sequence(
                            AnimatorSet.createFor(1).setInterpolator(DpUtils.accelerateDecelerate(5.5f))
                                    .setFallback(collapsedInsetX - p2.x)
                                    .setTarget(0),

                            AnimatorSet.createFor(2).setInterpolator(DpUtils.accelerateDecelerate(1.5f))
                                    .setFallback(tipsMarginBottom - bottomInset - containerSize)
                                    .setTarget(0)
                    ).setDuration(350).bindArgs(tipsLayout),

                    AnimatorSet.createFor(101, foldLayer)
                            .setFallback(ringSize + containerSize)
                            .setTarget(measuredHeight)
                            .setInterpolator(DpUtils.accelerateDecelerate(1.5f))
                            .setOrder(350)
            ).addListener(new TransitionListener() {

                @Override
                public void onEnd(Transition transition, boolean canceled) {
                    // Runs whether or not the transition was cancelled; it settles 2 into 3 or 4
                    // into 1 and swaps the button label.
                    switch (state) {
                        case 2:
                            foldLabel.setText(getResources().getString(R.string.expand_mask));
                            state = 3;
                            break;
                        case 4:
                            foldLabel.setText(getResources().getString(R.string.fold_mask));
                            state = 1;
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        // The icon and counter size change at the start of each run, before the movement plays.
        foldIcon.setDrawable(((VectorDrawable) InstanceCache.getInstance(ThemeSingleton.class)
                .getDrawable(collapse ? 1421528382 : 1566718973))
                .setTintColor(0xffffffff));
        // The " i/n" counter is enlarged while the layout is shrunk.
        int t = collapse ? expandedCounterTextSize : counterTextSize;
        progressView.setTextSize(TypedValue.COMPLEX_UNIT_PX, t);
        // Shrinking plays the animator forward; expanding plays the same animator reversed, back
        // to the starting layout.
        animator.setReversed(!collapse).start();
    }

    @SuppressLint("SetTextI18n")
    private void showApp(ProcessRecord record) {
        if (record != null) {
            // If the app's info is not found, the previous icon and name stay.
            ApplicationInfo info = PackageUtil.findApplicationInfo(record.getName());
            if (info != null) {
                Drawable icon = PackageUtil.getAppIcon(info);
                appIcon.setImageDrawable(icon);
                appName.setText(PackageUtil.getAppLabel(info));
            }
        }
        if (timer == null) {
            // The 5000 ms animation rewrites timerView in the short size format on every step; the
            // line further down writes the full format once.
            timer = ValueAnimation.ofFloat().setDuration(5000).addListener(
                    new TransitionListener() {
                        @Override
                        public void onStep(Transition transition) {
                            timerView.setText(SizeFormatter.formatSizeShort(timer.getIntValue()));
                        }
                    }
            );
        }

        // Shows the 1-based position, e.g. index 1 of 3 gives " 2/3"; a negative index shows as 1.
        progressView.setText(" " + ((index < 0 ? 0 : index) + 1) + "/" + count);

        timerView.setText(SizeFormatter.formatSize(releasedMemory));

        long start = 0L;
        long end = 0L;

        if (items != null && index <= items.size() - 1) {
            // The first app counts up from zero. Later apps continue from the timer's current
            // value, so restarting mid-run does not jump back. The target is everything freed so
            // far plus this app.
            if (index <= 0) {
                start = 0L;
                end = items.get(0).getMemory();
            } else {
                start = timer.getIntValue();
                end = releasedMemory + items.get(index).getMemory();
            }
            timer.reset().setFrom(start).setTo(end).start();
        }
    }

    private void applyTexts() {
        Resources r = getResources();

        // Initial texts; showApp replaces progressView's with the counter.
        progressView.setText(r.getString(R.string.memory_released));
        tipsText.setText(r.getString(R.string.memory_tips));
        stopHint.setText(r.getString(R.string.pending_force_stop) + "...");
        cleaningCountView.setText(r.getString(R.string.cleaning_apps_percent));
        foldLabel.setText(r.getString(R.string.fold_mask));
    }

    private void applyColors() {
        Resources r = getResources();
        ResourceDelegate delegate = InstanceCache.getInstance(ThemeSingleton.class);

        // The bottom strip is plain white, while the rest uses the boost page background and white
        // text.
        bottomLayout.setBackgroundColor(0xffffffff);
        foldLayer.setBackgroundColor(r.getColor(R.color.boost_page_bg));
        foldButton.setBackgroundDrawable(r.getDrawable(R.drawable.ic_sub_title_bg));
        foldButton.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        foldLabel.setTextColor(r.getColor(R.color.white));

        // Starts with the same icon that animateMask sets when expanding, matching initial state
        // 1.
        foldIcon.setDrawable(((VectorDrawable)
                delegate.getDrawable(1566718973))
                .setTintColor(0xffffffff));

        tipsIcon.setDrawable(((VectorDrawable)
                delegate.getDrawable(1361174163))
                .setTintColor(0xffffffff));

        appName.setTextColor(r.getColor(R.color.primary_textcolor));
        stopHint.setTextColor(r.getColor(R.color.force_stop_text));
        cleaningCountView.setTextColor(r.getColor(R.color.white));
        progressView.setTextColor(r.getColor(R.color.white));
        timerView.setTextColor(r.getColor(R.color.white));
        tipsText.setTextColor(r.getColor(R.color.white));
    }

}
