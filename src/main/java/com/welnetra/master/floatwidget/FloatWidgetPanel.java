/*
 * Shows a panel on a masked background that runs a memory boost job, animates its progress, then
 * shows RAM and app counts above a pager of shortcut pages. The constructor samples RAM usage and
 * the running-process count, starts a BoostJob and builds every child view. onMeasure recomputes
 * all child sizes from one base size, and the first onLayout starts the entrance animation. The
 * int field state steps from 1 to 7. It is advanced both by the transition listeners and by
 * memListener, whichever fires first, so the boosting-label loop, the result animation and the
 * final logo roll run in that order however long the boost takes. The rocket, card and pager
 * long-click handlers act only once state reaches 7, while clicks on the panel itself and the back
 * key set the FloatWidgetModel mode to 0.
 */
package com.welnetra.master.floatwidget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.master.base.report.ProcessInfo;
import com.welnetra.master.base.report.Stopwatch;
import com.welnetra.master.boostbox.apps.BoostDatabase;
import com.welnetra.master.boostbox.apps.Shortcut;
import com.welnetra.master.floatwidget.model.FloatWidgetModel;
import com.welnetra.master.main.MainActivity;
import com.welnetra.master.memboost.model.boost.BoostJob;
import com.welnetra.master.memboost.model.boost.JobBase;
import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.master.ui.view.ItemActionListener;
import com.welnetra.master.ui.view.ViewFlinger;
import com.welnetra.ui.flux.animation.ViewTransformHelper;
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

import java.util.List;

import mobi.dlclean.boost.R;

/**
 * Every child is given bottom gravity, so the vertical margins computed in the layout methods
 * place views relative to the bottom edge of the panel or card.
 */
public class FloatWidgetPanel extends FrameLayoutCompat {
    /**
     * Boost job created and started in the constructor; its dispatcher reports to memListener.
     */
    private final JobBase memModel;
    /**
     * Started in the constructor and reported when memListener gets event 2, so it times the boost
     * from panel creation.
     */
    private final Stopwatch prefs;

    private int ramPercent; // Ban đầu sẽ được gán bằng số dung lượng bộ nhớ điện thoại đã sử dụng
    private int appsCount; // Ban đầu được gán bằng getAppsCount()
    // Bước hiện tại của chuỗi hoạt ảnh, từ 1 đến 7
    private int state = 1;
    // Set when the boost ends while state is still 1
    private boolean boostEndedEarly;
    /**
     * When 1, playEntrance negates its slide offsets to mirror the entrance; any other value
     * leaves them as computed.
     */
    private int direction = 0;
    /**
     * Set by markShown; the back key handler ignores presses that come within 500 ms of it.
     */
    long lastShowTime;

    // Logo view
    ProImageView logoView;
    TextView titleView;
    // Slide pager view
    ViewFlinger pager;
    /**
     * Card holding the ring, both messages, the rocket and the two stat rows; clicking it opens
     * the main screen once state is 7.
     */
    FrameLayout contentLayer;
    CircleBackgroundView progressRing;
    TextView percentLabel;
    TextView boostingLabel;
    private ProImageView rocketIcon;
    /**
     * Built by slideBoostingOut when state 2 ends, so it is null before then; memListener cancels
     * it if the boost ends while state is 3.
     */
    AnimationSet2 slideUpSet;
    /**
     * Built by fadeBoostingIn together with slideUpSet and started from hideListener while state
     * is 4.
     */
    AnimationSet2 fadeInSet;
    TextView ramValue;
    private TextView appsValue;
    private TextView percentSign;
    private View ramDivider;
    private TextView ramLabel;
    private View appsDivider;
    private TextView appsLabel;
    private TextView plusLabel;
    Context context;

    /**
     * Attached to the staggered stat-label animation in playEntrance. In state 2 it builds both
     * boosting-label animations, starts the slide-out and moves to 3. In state 5, when the boost
     * ended before the entrance, it jumps straight to the result with delay 200. In any other
     * state it does nothing, so later end callbacks have no effect.
     */
    TransitionListener slideListener = new TransitionListener() {
        @Override
        public void onEnd(Transition transition, boolean success) {
            switch (state) {
                case 2: {
                    slideBoostingOut();
                    fadeBoostingIn();
                    slideUpSet.setOrder(1000);
                    slideUpSet.reverse2();
                    state = 3;
                    break;
                }
                case 5: {
                    animateToResult(200);
                    state = 6;
                    break;
                }
            }
        }
    };
    /**
     * Attached to the boosting-label slide-out. Its first update in state 3 moves to 4, after
     * which memListener no longer cancels slideUpSet but only sets state 5. On end in state 4 it
     * starts the fade-in; in state 5 it runs the result animation instead.
     */
    TransitionListener hideListener = new TransitionListener() {
        @Override
        public void onUpdate(Transition transition) {
            switch (state) {
                case 3: {
                    state = 4;
                    break;
                }
            }
        }

        @Override
        public void onEnd(Transition transition, boolean success) {
            switch (state) {
                case 4: {
                    fadeInSet.reverse2();
                    break;
                }
                case 5: {
                    animateToResult(0);
                    state = 6;
                    break;
                }
            }
        }


    };
    /**
     * Attached to the fade-in. In state 4 it replays the slide-out with order 500, so slide-out
     * and fade-in keep alternating until memListener sets state 5, when this end runs the result
     * animation instead.
     */
    TransitionListener showListener = new TransitionListener() {

        @Override
        public void onEnd(Transition transition, boolean success) {
            switch (state) {
                case 4: {
                    slideUpSet.setOrder(500);
                    slideUpSet.reverse2();
                    break;
                }
                case 5: {
                    animateToResult(0);
                    state = 6;
                    break;
                }
            }
        }
    };
    /**
     * Attached to the pager roll in animateLogoIn; its end in state 6 sets the final state 7 that
     * enables the rocket, card and pager handlers.
     */
    TransitionListener zoomListener = new TransitionListener() {
        @Override
        public void onEnd(Transition transition, boolean success) {
            switch (state) {
                case 6: {
                    state = 7;
                    break;
                }
            }
        }
    };

    /**
     * appsCount and ramPercent are read before initViews because initStats prints them. The
     * listener is added before start() is called, and state starts at 1 from its initializer.
     */
    public FloatWidgetPanel(Context context, int direction) {
        super(context);
        // Focus in touch mode lets the panel receive the back key handled in bindClicks.
        setFocusableInTouchMode(true);
        this.context = context;
        this.direction = direction;
        appsCount = getAppsCount();
        ramPercent = getRamUsage();
        memModel = new BoostJob();
        memModel.getDispatcher().addListener(memListener);
        memModel.start();
        prefs = new Stopwatch();
        prefs.markStart();
        initViews(context);
        bindClicks();
    }

    /**
     * Initialize all the views: pager view, logo view and stats view.
     */
    private void initViews(Context context) {
        setBackgroundColor(getResources().getColor(R.color.screen_mask));

        initPager(context);
        initLogo(context);
        initStats(context);

        // Children draw in the order they are added, so contentLayer is drawn above the pager,
        // logo and title.
        addView(pager);
        addView(logoView);
        addView(titleView);
        addView(contentLayer);
    }

    private void initPager(Context context) {
        pager = new ViewFlinger(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
        );
        pager.setLayoutParams(params);
        // Hidden until animateLogoIn's first update.
        ViewTransformHelper.setVisibility(pager, View.INVISIBLE);
        // Fills the pager with shortcut pages, so pager must already exist here.
        initBoostBox(context);
    }

    private void initLogo(Context context) {
        Resources resources = getResources();
        int logoColor = resources.getColor(R.color.white);
        logoView = new ProImageView(context);
        // Zero size for now; layoutLogo sets the real size and margins on every measure pass.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0,
                Gravity.BOTTOM);
        logoView.setLayoutParams(params);
        ResourceDelegate resources2 = InstanceCache.getInstance(ThemeSingleton.class);
        logoView.setDrawable(((VectorDrawable)resources2.getDrawable(1548680887)).setTintColor
                (logoColor));
        ViewTransformHelper.setVisibility(logoView, View.INVISIBLE);

        titleView = new TextView(context);
        titleView.setTextColor(logoColor);
        String title = resources.getString(R.string.app_name);
        titleView.setText(title);
        titleView.setSingleLine();
        titleView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        titleView.setLayoutParams(params);
        // Logo and title stay hidden until animateLogoIn's first update makes them visible.
        ViewTransformHelper.setVisibility(titleView, View.INVISIBLE);
    }

    private void initStats(Context context) {
        contentLayer = new FrameLayout(this.context);
        contentLayer.setLayoutParams(new FrameLayout.LayoutParams(0, 0,
                Gravity.BOTTOM));
        contentLayer.setBackgroundColor(0xff4c5b68);

        // Added first to contentLayer, so the labels draw over it; it stays hidden until the
        // ring's scale animation first updates.
        progressRing = new CircleBackgroundView(this, context);
        progressRing.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.BOTTOM));
        ViewTransformHelper.setVisibility(progressRing, View.INVISIBLE);

        Resources resources = getResources();
        int textColor = resources.getColor(R.color.white);
        String boostingText = resources.getString(R.string.boosting) + "...";
        boostingLabel = createLabel(context, textColor, boostingText);

        String percentText = resources.getString(R.string.float_detail_speedup_percent);
        percentLabel = createLabel(context, textColor, percentText);
        // Hidden until the result animation; updateRamPercent replaces its text before then.
        ViewTransformHelper.setVisibility(percentLabel, View.INVISIBLE);

        rocketIcon = new ProImageView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0,
                Gravity.BOTTOM);
        rocketIcon.setLayoutParams(params);
        ResourceDelegate resource2 = InstanceCache.getInstance(ThemeSingleton.class);
        rocketIcon.setDrawable(((VectorDrawable)resource2.getDrawable(1549594609)).setTintColor
                (textColor));

        ramValue = createNumberLabel(context, textColor, ramPercent);

        percentSign = createUnitLabel(context, textColor, "%");

        ramDivider = createDivider(context, textColor);

        ramLabel = createCaptionLabel(context, textColor, "RAM");

        // Counts above 99 show as 99 followed by the '+' label; for example 120 apps shows "99+",
        // while 40 shows "40" with '+' hidden.
        appsValue = createNumberLabel(context, textColor, appsCount > 99 ? 99 : appsCount);

        plusLabel = createUnitLabel(context, textColor, "+");

        appsDivider = createDivider(context, textColor);

        appsLabel = createCaptionLabel(context, textColor, "APPs");

        if (appsCount <= 99) ViewTransformHelper.setVisibility(plusLabel, View.INVISIBLE);

        // Order matters for drawing: progressRing goes first so every label and the rocket draw
        // above it.
        contentLayer.addView(progressRing);
        contentLayer.addView(boostingLabel);
        contentLayer.addView(percentLabel);
        contentLayer.addView(rocketIcon);
        contentLayer.addView(ramValue);
        contentLayer.addView(percentSign);
        contentLayer.addView(ramLabel);
        contentLayer.addView(ramDivider);
        contentLayer.addView(appsValue);
        contentLayer.addView(plusLabel);
        contentLayer.addView(appsDivider);
        contentLayer.addView(appsLabel);
    }

    /**
     * Tạo ra TextView chữ đậm cho content layer
     * @param context ngữ cảnh
     * @param textColor màu văn bản
     * @param text văn bản hiển thị
     */
    private TextView createLabel(Context context, int textColor, String text) {
        TextView label = new TextView(context);
        label.setTextColor(textColor);
        label.setText(text);
        label.setSingleLine();
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setLayoutParams(new FrameLayout.LayoutParams(0, 0,
                Gravity.BOTTOM));
        return label;
    }

    /**
     * Tạo ra các giá trị bằng con số cho content layer
     * @param context ngữ cảnh
     * @param textColor màu chữ
     * @param value giá trị hiển thị
     */
    private TextView createNumberLabel(Context context, int textColor, int value) {
        TextView valueLabel = new TextView(context);
        valueLabel.setTextColor(textColor);
        valueLabel.setText(String.valueOf(value));
        valueLabel.setSingleLine();
        valueLabel.setGravity(Gravity.RIGHT);
        valueLabel.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        valueLabel.setLayoutParams(new FrameLayout.LayoutParams(0, 0,
                Gravity.BOTTOM));
        return valueLabel;
    }

    /**
     * Tạo ra các biểu tượng đơn vị cho content layer
     * @param context ngữ cảnh
     * @param textColor màu chữ
     * @param unit đơn vị hiển thị
     */
    private TextView createUnitLabel(Context context, int textColor, String unit) {
        TextView unitLabel = new TextView(context);
        unitLabel.setTextColor(textColor);
        unitLabel.setText(unit);
        unitLabel.setSingleLine();
        unitLabel.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        unitLabel.setLayoutParams(new FrameLayout.LayoutParams(0, 0,
                Gravity.BOTTOM));
        return unitLabel;
    }

    /**
     * Tạo ra các đường kẻ chia cho content layer
     * @param context ngữ cảnh
     * @param color màu của đường chia
     */
    private View createDivider(Context context, int color) {
        View divider = new View(context);
        divider.setBackgroundColor(color);
        ViewTransformHelper transHelper = ViewTransformHelper.getOrCreate(divider);
        // Pivot Y of 0 anchors any vertical scaling of the divider at its top edge.
        transHelper.setPivotY(0f);
        divider.setLayoutParams(new FrameLayout.LayoutParams(0, 0,
                Gravity.BOTTOM));
        return divider;
    }

    /**
     * Tạo ra các văn bản cho content layer
     * @param context ngữ cảnh
     * @param color màu của văn bản
     * @param text văn bản hiển thị
     */
    private TextView createCaptionLabel(Context context, int color, String text) {
        TextView caption = new TextView(context);
        caption.setTextColor(color);
        caption.setText(text);
        caption.setSingleLine();
        caption.setTypeface(Typeface.DEFAULT_BOLD);
        caption.setLayoutParams(new FrameLayout.LayoutParams(0, 0,
                Gravity.BOTTOM));
        return caption;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Layout params are rewritten before super.onMeasure so children are measured with this
        // pass's sizes.
        layoutPager(widthSize, heightSize);
        layoutLogo(widthSize, heightSize);
        layoutStats(widthSize, heightSize);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returns the base size S all layout methods scale from: 0.9 of the width when the width is
     * smaller, otherwise 0.7 of the height. For 1080x1920, S is about 972; for 1920x1080, about
     * 756.
     */
    private int pickBaseSize(int widthSize, int heightSize) {
        int baseSize;
        if (widthSize < heightSize) baseSize = Dimens.scaleRounded(widthSize, 0.9f);
        else baseSize = Dimens.scaleRounded(heightSize, 0.7f);
        return baseSize;
    }

    private void layoutPager(int widthSize, int heightSize) {
        // Quy về kích thước cơ bản
        int S = pickBaseSize(widthSize, heightSize);

        // The pager is 1.05·S wide and 0.3·S tall and centered by splitting the leftover width;
        // with S of 972 on a 1080 width that is about 1021 wide with a margin near 30.
        int innerSize = Dimens.scaleRounded(S, 1.05f);
        int innerTop = Dimens.scaleRounded(S, 0.3f);
        int margin = Dimens.scaleRounded(widthSize - innerSize, 0.5f);
        int bottomMargin = Dimens.scaleRounded(heightSize, 0.04f);

        Layouts.setSizeAndMargins(pager, innerSize, innerTop,
                new int[] {margin, 0, 0, bottomMargin});
    }

    private void layoutLogo(int widthSize, int heightSize) {
        // Quy về kích thước cơ bản
        int S = pickBaseSize(widthSize, heightSize);

        // Kích thước logo
        int logoSize = Dimens.scaleRounded(S, 0.05f);
        int logoBottomMargin = Dimens.scaleRounded(heightSize, 0.21f);
        int logoTitleSpacing = Dimens.scaleRounded(logoSize, 1.5f);
        // Text size is set before getTextBounds so the measured title width matches the size used
        // on screen.
        Layouts.setTextSizePx(titleView, logoSize);
        int titleWidth = Layouts.getTextBounds(titleView).width();
        // x centers logo, gap and title as one row; the title starts 1.5 logo sizes after x,
        // leaving half a logo size after the logo. With a 1080 width, logoSize 49, spacing 74 and
        // a 200-pixel title, x is 540 - 161 = 379.
        int x = widthSize / 2 - (logoSize + logoTitleSpacing + titleWidth) / 2;
        int titleTopMargin = Dimens.scaleRounded(logoSize, 1.2f);
        Layouts.setSizeAndMargins(logoView, logoSize, logoSize,
                new int[]{x, 0, 0, logoBottomMargin});
        Layouts.setTextSizeAndMargins(titleView, logoSize, ViewGroup.LayoutParams.WRAP_CONTENT,
                titleTopMargin, new int[]{x + logoTitleSpacing, 0, 0, logoBottomMargin});
    }

    private void layoutStats(int widthSize, int heightSize) {
        int S = pickBaseSize(widthSize, heightSize);

        // Khu vực chính
        int mainHeight = Dimens.scaleRounded(S, 0.65f);
        // The card is S wide and 0.65·S tall with equal side margins, so it is centered
        // horizontally.
        int mainMargin = (widthSize - S) / 2;
        int bottomMargin = Dimens.scaleRounded(heightSize, 0.38f);
        Layouts.setSizeAndMargins(contentLayer, S, mainHeight, new int[]
                {mainMargin, mainMargin, mainMargin, bottomMargin});

        // Vị trí vòng tròn
        int ringSize = Dimens.scaleRounded(S, 0.15f);
        int ringRightPadding = Dimens.scaleRounded(ringSize, 1.5f);
        int ringBottomPadding = Dimens.scaleRounded(ringSize, 0.8f);
        Layouts.setSizeAndMargins(progressRing, ringSize, ringSize,
                new int[]{ringRightPadding, 0, 0, ringBottomPadding});

        // Các kích thước phụ khác
        int small = Dimens.scaleRounded(S, 0.16f);
        int half = small / 2;
        int tinyGap = Dimens.scaleRounded(half, 0.8f);
        int bigGap = Dimens.scaleRounded(tinyGap, 1.5f);
        int midSize = Dimens.scaleRounded(half, 1.72f);
        int midGap = Dimens.scaleRounded(midSize, 0.4f);
        int vTopMargin = Dimens.scaleRounded(midSize, 0.25f);
        int rocketSize = Dimens.scaleRounded(midSize, 0.38f);
        int octopusSize = Dimens.scaleRounded(rocketSize, 1.2f);
        int octopusPadding = octopusSize / 2;

        // Toạ độ x của tên lửa
        int rightMargin = S - Dimens.scaleRounded(tinyGap, 1.3f);
        int rocketLeftMargin = rightMargin - octopusSize - octopusPadding;
        // Tin nhắn hiện lên
        int messageLeftMargin = Dimens.scaleRounded(tinyGap, 1.35f);
        // Both message labels get the same width and margins, the span from messageLeftMargin to
        // the rocket's box, so percentLabel appears exactly where boostingLabel was.
        int x = rocketLeftMargin - messageLeftMargin;
        int messageTopMargin = Dimens.scaleRounded(rocketSize, 1.5f);
        int messageRightMargin = bigGap - Dimens.scaleRounded(rocketSize, 0.3f);
        Layouts.setTextSizeAndMargins(boostingLabel, rocketSize, x, messageTopMargin,
                new int[]{messageLeftMargin, 0, 0, messageRightMargin});
        Layouts.setTextSizeAndMargins(percentLabel, rocketSize, x, messageTopMargin,
                new int[]{messageLeftMargin, 0, 0, messageRightMargin});
        // Đặt kích thước và padding cho tên lửa
        int x2 = octopusPadding;
        x2 = octopusSize + x2 * 2;
        rocketIcon.setPadding(octopusPadding, octopusPadding, octopusPadding, octopusPadding);
        Layouts.setSizeAndMargins(rocketIcon, x2, x2, new int[]{rocketLeftMargin, 0, 0,
                bigGap - octopusPadding});

        // Phần RAM và các ứng dụng
        int y = bigGap * 2 + rocketSize;
        // Captions and dividers start at dividerOffset, past the number column and its unit sign;
        // ramWidth then runs up to rightMargin, the same inset that ends the rocket glyph.
        int dividerOffset = Dimens.scaleRounded(small, 1.5f) + tinyGap
                + Dimens.scaleRounded(tinyGap, 0.2f);
        int ramWidth = S - dividerOffset - Dimens.scaleRounded(tinyGap, 1.3f);
        int dividerHeight = Dimens.dpToPx(5.0f);
        int dividerTopMargin = Dimens.scaleRounded(midSize, 0.35f) + y;
        int textMargin = Dimens.scaleRounded(midSize, 1.09f);
        int percentBigSize = Dimens.scaleRounded(small, 0.5f);
        int percentSize = Dimens.scaleRounded(midGap, 1.1f);
        int percentHorizontalMargin = tinyGap + small + 3;
        int ramHorizontalMargin = Dimens.scaleRounded(vTopMargin, 1.2f);
        Layouts.setTextSizeAndMargins(ramValue, midSize, small, textMargin,
                new int[]{tinyGap, 0, 0, y});
        Layouts.setTextSizeAndMargins(percentSign, midGap, percentBigSize,
                percentSize, new int[]{percentHorizontalMargin, 0, 0, y});
        Layouts.setTextSizeAndMargins(ramLabel, vTopMargin, small, ramHorizontalMargin,
                new int[]{dividerOffset, 0, 0, y});
        Layouts.setSizeAndMargins(ramDivider, ramWidth, dividerHeight,
                new int[]{dividerOffset, 0, 0, dividerTopMargin});
        // Phần App
        y = Dimens.scaleRounded(bigGap, 0.4f) + midSize + y;
        int appDividerTopMargin;
        appDividerTopMargin = Dimens.scaleRounded(midSize, 0.35f) + y;
        Layouts.setTextSizeAndMargins(appsValue, midSize, small, textMargin,
                new int[]{tinyGap, 0, 0, y});
        Layouts.setTextSizeAndMargins(plusLabel, midGap, percentBigSize,
                percentSize, new int[]{percentHorizontalMargin, 0, 0, y});
        Layouts.setTextSizeAndMargins(appsLabel, vTopMargin, small, ramHorizontalMargin,
                new int[]{dividerOffset, 0, 0, y});
        Layouts.setSizeAndMargins(appsDivider, ramWidth, dividerHeight, new int[]{dividerOffset,
                0, 0, appDividerTopMargin});
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super.onLayout runs first so contentLayer has its width when the entrance reads it. Only
        // the first layout in state 1 plays the entrance; later layouts skip it. If the boost
        // already ended, state goes to 5 so slideListener jumps straight to the result. The model
        // mode is set to 1 on every layout.
        super.onLayout(changed, left, top, right, bottom);
        switch (state) {
            case 1: {
                playEntrance(left, top, right, bottom);
                state = boostEndedEarly ? 5 : 2;
                break;
            }
        }
        InstanceCache.getInstance(FloatWidgetModel.class).setMode(1);
    }

    /**
     * Sets percentLabel to the relative RAM drop. For ramPercent 80 and a new value 60:
     * round(100·20/80) = 25, the format string gets 25, and ramPercent becomes 60. A new value not
     * below the old one gives the already-optimized text and keeps ramPercent.
     */
    void updateRamPercent(int newRamPercent) {
        String label;
        if (newRamPercent >= ramPercent) label = getResources().getString(R.string.float_detail_already_optimized);
        else {
            String percentTxt = getResources().getString(R.string.float_detail_speedup_percent);
            long percent = Math.round((100.0 * (ramPercent - newRamPercent)) / ramPercent);
            if (percent == 0L) label = getResources().getString(R.string.float_detail_already_optimized);
            else {
                label = String.format(percentTxt, percent);
            }
            // Reached only when the new value is lower, even if the rounded percent was 0, so
            // ramPercent only ever goes down.
            ramPercent = newRamPercent;
        }
        percentLabel.setText(label);
    }

    private void playEntrance(int left, int top, int right, int bottom) {
        // percent is 13% of the card's width, about 126 for a 972-wide card. The card's animation
        // runs first, then the six stat views staggered by stride 100 with slideListener attached.
        int width = contentLayer.getWidth();
        int percent = Dimens.scaleRounded(width, 0.13f);
        // Negating both offsets mirrors the entrance for direction 1.
        if (direction == 1) {
            right = -right;
            percent = -percent;
        }
        AnimatorSet appsValueAnim = AnimatorSet.createFor(1,
                appsValue, plusLabel, appsLabel, ramValue, percentSign, ramLabel)
                .setTarget(percent)
                .setFallback(0)
                .setOrder(900).setStride(100)
                .addListener2(slideListener);
        AnimatorSet slideAnim = AnimatorSet.createFor(1, contentLayer)
                .setTarget(right)
                .setFallback(0)
                .setOrder(800);
        AnimationSet2.sequence(slideAnim, appsValueAnim)
                .setInterpolator(DpUtils.decelerate(4.0f))
                .reverse2();
    }

    /**
     * Builds but does not start the slide-out of boostingLabel, using the negated label height as
     * the fallback; slideListener and showListener start it.
     */
    void slideBoostingOut() {
        AnimatorSet movingOut = AnimatorSet.createFor(2)
                .setFallback((int)(-boostingLabel.getHeight() * 1.0f))
                .setInterpolator(DpUtils.accelerate())
                .setOrder(200).addListener2(hideListener);
        slideUpSet = AnimationSet2.chain(movingOut).bindArgs(boostingLabel);
    }

    /**
     * Builds the fade-in of boostingLabel, started later from hideListener in state 4.
     */
    void fadeBoostingIn() {
        AnimatorSet fadingIn = AnimatorSet.createFor(2)
                .setFallback(0)
                .setInterpolator(DpUtils.easeInOut())
                .setOrder(667).addListener2(showListener);
        fadeInSet = AnimationSet2.chain(fadingIn).bindArgs(boostingLabel);
    }

    /**
     * Every call site sets state 6 right after calling it, so listeners that fire later skip it.
     * It chains boostingLabel's move, based on the card height, with the ring's sequence (scale
     * fallback 10.5, then offsets of 20% of the card's width and height) followed by
     * percentLabel's slide. delay becomes the chain's order: 200 from slideListener, 0 from the
     * other callers.
     */
    private void animateToResult(int delay) {
        AnimatorSet messageSliding = AnimatorSet.createFor(2,
                boostingLabel)
                .setFallback((int)(contentLayer.getHeight() - boostingLabel.getBottom() + boostingLabel.getHeight() * 2.8f))
                .setInterpolator(DpUtils.easeIn(6.0f)).setOrder(533);

        AnimatorSet progressScaling = AnimatorSet.createFor(6)
                .setFallback(10.5f)
                .addListener2(new TransitionListener() {
                    @Override
                    public void onUpdate(Transition transition) {
                        // Ring and percent label stay hidden until the scale first updates.
                        ViewTransformHelper.setVisibility(progressRing, View.VISIBLE);
                        ViewTransformHelper.setVisibility(percentLabel, View.VISIBLE);
                    }
                });
        AnimatorSet progressMoveRight = AnimatorSet.createFor(1)
                .setFallback((int)(contentLayer.getWidth() * 0.2f));
        AnimatorSet progressMoveUp = AnimatorSet.createFor(2)
                .setFallback(-(int)(contentLayer.getHeight() * 0.2f));
        AnimationSet2 progressExpand = AnimationSet2.sequence(progressScaling, progressMoveRight,
                progressMoveUp).bindArgs(progressRing).setStride(400);

        AnimatorSet percentTextSliding = AnimatorSet.createFor(2,
                percentLabel)
                .setTarget((int) (contentLayer.getHeight() - percentLabel.getBottom()
                        + percentLabel.getHeight() * 1.5f))
                .setOrder(867).setInterpolator(DpUtils.easeOut(10.0f))
                .addListener2(new TransitionListener() {
                    @Override
                    public void onUpdate(Transition transition) {
                        ViewTransformHelper.setVisibility(percentLabel, View.VISIBLE);
                    }
                });
        AnimationSet2.chain(messageSliding, AnimationSet2.sequence(progressExpand,
                percentTextSliding))
                .setOrder(delay)
                .setInterpolator(DpUtils.easeOut(6.0f))
                .reverse2();
        // RAM is sampled again here, after the boost. animateCounters reads ramPercent before
        // updateRamPercent lowers it.
        int percent = getRamUsage();
        // The app count is also read again so the apps counter can show the post-boost count.
        int apps = getAppsCount();
        animateCounters(apps, percent, delay);
        updateRamPercent(percent);
        // The logo roll gets the same delay, so it stays timed after the counters.
        animateLogoIn(delay);
    }

    /**
     * apps and percent are the post-boost readings; ramPercent still holds the pre-boost value
     * here.
     */
    private void animateCounters(int apps, int percent, int delay) {
        ViewTransformHelper.setVisibility(plusLabel, apps <= 99 ? View.INVISIBLE : View.VISIBLE);
        if (apps > 99) apps = 99;

        // The start is capped at 99 like the new value, so both ends of the counter fit the
        // two-digit display.
        int fromApps = appsCount > 99 ? 99 : appsCount;
        int toApps = apps;
        // Counters only count down: a new reading at or above the old one keeps the old value, so
        // the counter and divider do not change.
        if (apps >= fromApps) {
            toApps = fromApps;
        }

        int toRam = percent;
        if (percent >= ramPercent) {
            toRam = ramPercent;
        }

        // Dividers scale to the ratio of new to old; for 40 apps falling to 30 the factor is 0.75.
        float appFactor = ((float) toApps) / fromApps;
        AnimatorSet scaleAppsDivider = AnimatorSet.createFor(7, appsDivider)
                .setFallback(appFactor)
                .setInterpolator(DpUtils.elastic(1, 3.0f));
        ValueAnimation appCounter = ValueAnimation.ofFloat()
                .setFrom(fromApps)
                .setTo(toApps)
                .setInterpolator(DpUtils.easeOut(6.0f))
                .addListener(new TransitionListener() {
                    @Override
                    public void onStep(Transition transition) {
                        int value = ((ValueAnimation) (transition)).getIntValue();
                        appsValue.setText(String.valueOf(value));
                    }
                });
        // For RAM 80 falling to 60, the divider scales to 0.75 and the counter steps from 80 to
        // 60.
        float ramFactor = ((float) toRam) / ramPercent;
        AnimatorSet scaleRamDivider = AnimatorSet.createFor(7, ramDivider)
                .setFallback(ramFactor)
                .setStride(66).setInterpolator(DpUtils.elastic(1, 3.0f));
        ValueAnimation ramCounter = ValueAnimation.ofFloat()
                .setFrom(ramPercent)
                .setTo(toRam)
                .setStopMode(66)
                .setInterpolator(DpUtils.easeOut(6.0f))
                .addListener(new TransitionListener() {
                    @Override
                    public void onStep(Transition transition) {
                        int value = ((ValueAnimation)(transition)).getIntValue();
                        ramValue.setText(String.valueOf(value));
                    }
                });
        // Runs apps divider, apps counter, RAM divider and RAM counter in sequence with stride
        // 633, ordered 533 after the result chain's delay.
        AnimationSet2.sequence(scaleAppsDivider, appCounter, scaleRamDivider, ramCounter)
                .setStride(633).setOrder(delay + 533).reverse2();
    }

    private void animateLogoIn(int delay) {
        // top is the gap from the logo's bottom to the panel's bottom plus 1.5 logo heights.
        int top = (int) (getHeight() - logoView.getBottom() + logoView.getHeight() * 1.5f);
        AnimatorSet logoRoll = AnimatorSet.createFor(2,
                logoView, titleView)
                .setTarget(top);
        // The pager's target adds the difference between the pager's and logo's tops to the logo's
        // target, and its end fires zoomListener.
        AnimatorSet pagerRoll = AnimatorSet.createFor(2,
                pager)
                .setTarget(top + pager.getTop() - logoView.getTop())
                .setStride(100).addListener2(zoomListener);
        // Logo, title and pager become visible on the first update; the roll is ordered 600 after
        // the delay, 67 after the counters.
        AnimationSet2.sequence(logoRoll, pagerRoll)
                .addListener(new TransitionListener() {
                    @Override
                    public void onUpdate(Transition transition) {
                        ViewTransformHelper.setVisibility(logoView, View.VISIBLE);
                        ViewTransformHelper.setVisibility(titleView, View.VISIBLE);
                        ViewTransformHelper.setVisibility(pager, View.VISIBLE);
                    }
                })
                .setStride(667)
                .setOrder(delay + 533 + 67)
                .setInterpolator(DpUtils.easeOut(6.0f))
                .reverse2();
    }

    /**
     * Fills the pager with pages of four shortcuts: after every fourth entry the page is added and
     * a new one started. The last page always gets a trailing null entry. With 5 shortcuts that
     * gives one full page and a second holding one shortcut plus the null; with 0, a single page
     * holding only the null.
     */
    private void initBoostBox(Context context) {
        List<Shortcut> items = BoostDatabase.getInstance().getShortcuts();
        int count = items.size();
        BoostBoxContainer firstPage = new BoostBoxContainer(this, context);
        firstPage.setSpread(true);
        BoostBoxContainer page = firstPage;
        int columnCount = 0;

        for (int index = 0; index < count; ++index) {
            page.addEntry(context, items.get(index));

            ++columnCount;
            if (columnCount < 4) { continue;}
            pager.addView(page);
            page = new BoostBoxContainer(this, context);
            columnCount = 0;
        }
        page.addEntry(context, null);
        pager.addView(page);
        // Only the first page loads its icons now; a long-click callback in state 7 loads the next
        // page's.
        firstPage.reloadIcons();
    }

    private void bindClicks() {
        pager.setOnScreenChangeListener(new ItemActionListener() {
            @Override
            public void onItemClick(View view, int index) {}

            // In state 7 reloads icons of the screen after index, if such a screen exists and is
            // not null.
            @Override
            public void onItemLongClick(View view, int index) {
                switch (state) {
                    case 7: {
                        if (index + 1 >= pager.getScreenCount()) { return; }
                        BoostBoxContainer page = (BoostBoxContainer) pager.getScreen(index + 1);
                        if (page != null) page.reloadIcons();
                        break;
                    }
                    default: break;
                }
            }
        });

        // In state 7 opens the main screen with entry id 10 and sets the model mode to 3.
        rocketIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (state) {
                    case 7: {
                        openMainActivity(10);
                        InstanceCache.getInstance(FloatWidgetModel.class).setMode(3);
                        break;
                    }
                    default: break;
                }
            }
        });

        // In state 7 opens the main screen without an entry id and sets the model mode to 2.
        contentLayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (state) {
                    case 7: {
                        openMainActivity(-1);
                        InstanceCache.getInstance(FloatWidgetModel.class).setMode(2);
                        break;
                    }
                    default: break;
                }
            }
        });

        // Clicks on the panel outside the children set the model mode to 0 in any state.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                InstanceCache.getInstance(FloatWidgetModel.class).setMode(0);
            }
        });

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean res = false;
                switch (keyCode) {
                    // A back press within 500 ms of markShown is swallowed without changing the
                    // mode; later presses set mode 0. Back is always consumed, other keys never
                    // are.
                    case KeyEvent.KEYCODE_BACK: {
                        long now = System.currentTimeMillis();
                        if (now - lastShowTime > 500L) {
                            InstanceCache.getInstance(FloatWidgetModel.class).setMode(0);
                        }
                        res = true;
                        break;
                    }
                }
                return res;
            }
        });
    }

    /**
     * Records the show time used by the back-key check and sets the model mode to 1.
     */
    public void markShown() {
        lastShowTime = System.currentTimeMillis();
        InstanceCache.getInstance(FloatWidgetModel.class).setMode(1);
    }

    /**
     * entryId -1 means no entry_id extra; entry_from is always 0.
     */
    void openMainActivity(int entryId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is needed because context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("entry_from", 0);
        if (entryId != -1) {
            intent.putExtra("entry_id", entryId);
        }
        context.startActivity(intent);
    }

    /**
     * Counts entries in the pid-to-package map, so the value is how many processes it lists.
     */
    private int getAppsCount() {
        return ProcessInfo.getPidPackageMap().size();
    }

    /**
     * Percent of total memory in use, rounded: 4000 total with 1000 available gives 75.
     */
    private int getRamUsage() {
        int ramUsage;
        long totalMem = ProcessInfo.getTotalMemory();
        ramUsage = (int) Math.round((100.0 * (totalMem - ProcessInfo.getAvailableMemory())
                / totalMem));
        return ramUsage;
    }

    /**
     * Only event id 2 is handled, ending the boost. In state 1 it just sets boostEndedEarly for
     * onLayout. In states 2 and 4 it sets 5 so the next listener end runs the result. In state 3
     * it cancels the slide-out and runs the result at once. In states 5 to 7 nothing changes
     * besides reporting the time.
     */
    private final ObjectListener memListener = new ObjectListener() {
        @Override
        public void onEvent(Object job, int jobId, PooledIntMap intMap) {
            switch (jobId) {
                case 2: {
                    prefs.reportElapsed("FloatWidget.BoostTime", false);
                    switch (state) {
                        case 1: {
                            boostEndedEarly = true;
                            break;
                        }
                        case 2:
                        case 4: {
                            state = 5;
                            break;
                        }
                        case 3: {
                            slideUpSet.cancel();
                            animateToResult(0);
                            state = 6;
                            break;
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Returns the first RAM reading until updateRamPercent lowers it after the boost.
     */
    public int getLastShowMemPercent() {
        return ramPercent;
    }
}
