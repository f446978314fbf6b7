/*
 * Shows a scan screen with three phases: a header bar with a title and two count lines, then a
 * progress ring with the current path under it, and finally either a result list with an action
 * button or an empty-result icon with a round button. An integer state decides each step. It is
 * advanced by four things: the TaskHost event callback, the lifecycle hooks, the end listener of
 * the animation started in onHiding, and onLayout. The scan and that animation run side by side,
 * and whichever finishes second moves the screen on. setScanner must be called before any
 * lifecycle hook, because every hook and the callback use scanModel without a null check.
 */
package com.welnetra.master.appmanager;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnetra.base.Logger;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.base.util.SizeFormatter;
import com.welnetra.master.main.FloatWidgetHandler;
import com.welnetra.master.main.MainScene;
import com.welnetra.master.main.controller.SceneFactory;
import com.welnetra.master.memboost.running.CircleButton;
import com.welnetra.master.memboost.running.CleanModeConfig;
import com.welnetra.master.memboost.running.ListSizeHolder;
import com.welnetra.master.stat.Statistics;
import com.welnetra.master.task.AdapterHolder;
import com.welnetra.master.task.TaskHost;
import com.welnetra.master.ui.page.SceneViewBase;
import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.master.ui.view.OperateButton;
import com.welnetra.master.ui.view.UcListView;
import com.welnetra.ui.drawable.shape.ArcShape;
import com.welnetra.ui.flux.animation.ViewTransformHelper;
import com.welnetra.ui.flux.animation2.AnimationSet2;
import com.welnetra.ui.flux.animation2.AnimatorSet;
import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.flux.animation2.TransitionListener;
import com.welnetra.ui.flux.easing.DpUtils;
import com.welnetra.ui.flux.util.compat.FrameLayoutCompat;
import com.welnetra.ui.units.Dimens;
import com.welnetra.ui.units.Layouts;
import com.welnetra.ui.vector.VectorDrawable;
import com.welnetra.ui.view.ProImageView;
import com.welnetra.ui.view.SectorProgressView;

import mobi.dlclean.boost.R;

public class AppManagerScanView extends SceneViewBase {

    /**
     * Set only through setScanner. onShowing creates and starts it, onFinishShow releases it, and
     * every displayed number comes from it.
     */
    TaskHost scanModel;
    
    /**
     * Header bar holding the left icon, title, right icon and the two count lines. It stays
     * invisible until the animation started in onHiding begins.
     */
    FrameLayoutCompat contentLayout;
    private ProImageView leftIcon;
    private TextView titleText;
    private ProImageView rightIcon;
    TextView sizeText;
    TextView countText;

    SectorProgressView progressView;
    TextView pathText;
    private UcListView listView;
    OperateButton operateButton;

    ProImageView cleanIcon;
    CircleButton circleButton;
    TextView actionText;

    // current step of the scan and animation sequence
    int state = 0;
    /**
     * Shared by the title, left icon and round button. A pending action from FloatWidgetHandler
     * runs instead of leaving, and only when performPending returns false is the current scene
     * popped.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!InstanceCache.getInstance(FloatWidgetHandler.class).performPending()) {
                InstanceCache.getInstance(SceneFactory.class).pop();
            }
        }
    };

    /**
     * Time of the last applied progress update, compared against the 50 ms throttle in the
     * callback.
     */
    long lastUpdateTime = 0;

    /**
     * States as the code uses them: 0 and 2 mean the scan is running before onHiding; 1 and 3 mean
     * the scan finished first. 4 means the animation is running and the scan is not done; 5 means
     * the scan is done and the animation is running. 6 means the animation has ended and the scan
     * is still running. 7 means results are loaded and waiting for layout; 8 means results or the
     * empty screen are shown; 9 means the action was started. States 0 and 2 differ only in that 2
     * is set by onFinishShow.
     */
    private ObjectListener scanCallback = new ObjectListener() {

        @Override
        public void onEvent(Object sender, int msg, PooledIntMap params) {
            switch (msg) {
                // Progress events are used only while the ring is on screen (4 and 6). In any
                // other state they are dropped and lastUpdateTime is left untouched.
                case 2:
                    switch (state) {
                        case 4:
                        case 6:
                            // throttle progress updates to one every 50 ms
                            long now = System.currentTimeMillis();
                            if (now - lastUpdateTime > 50) {
                                sizeText.setText(formatTotalCount(scanModel.getStartTime()));
                                // Key 1 of the event map carries the text for pathText. A missing
                                // value keeps the previous text instead of blanking it.
                                String result = PooledIntMap.getOrDefaultOf(params, 1, (String) null);
                                if (result != null) {
                                    pathText.setText(result);
                                }
                                lastUpdateTime = now;
                            }
                            break;
                    }
                    break;

                // Completion only records the fact in states 0, 2 and 4; the result is not shown
                // until the animation has ended. In state 6 the animation is already over, so the
                // result is handled here.
                case 3:
                    Logger.debug("JW", "scan completed " + state);
                    switch (state) {
                        // The scan finished before onHiding ran. onHiding sees 1 or 3 and
                        // goes straight to state 5.
                        case 0:
                            setState(1);
                            break;

                        case 2:
                            setState(3);
                            break;

                        case 4:
                            setState(5);
                            break;

                        case 6:
                            if (config.defaultChecked) {
                                ViewTransformHelper.setVisibility(pathText, View.INVISIBLE);
                            }
                            // A positive getProgress counts as having results. Zero or less logs
                            // config.zeroEventName and shows the empty screen directly, skipping
                            // state 7.
                            if (scanModel.getProgress() > 0) {
                                refreshView();
                                setState(7);
                            } else {
                                Statistics.trackEvent(config.zeroEventName);
                                playRevealAnimation();
                                setState(8);
                            }
                            break;
                    }
                    break;

                // Not gated on state. When getTotal is positive, the list data is cleared and the
                // scene factory navigates to config.iconRes with key 3 set to true. Otherwise the
                // state returns to 8, so the operate button accepts another tap.
                case 13:
                    if (scanModel.getTotal() > 0) {
                        listController.setData(null);
                        PooledIntMap p = PooledIntMap.obtain().put(3,
                                Boolean.valueOf(true));
                        InstanceCache.getInstance(SceneFactory.class).navigateTo(config.iconRes, p);
                    } else {
                        setState(8);
                    }
                    break;

                // Only the second header line is refreshed for this event, and only while results
                // are shown.
                case 21:
                    switch (state) {
                        case 8:
                            countText.setText(formatSize(scanModel.getElapsedTime()));
                            break;
                    }
                    break;

                // Both events refresh both header lines and redraw the list, but only in state 8.
                // Before that, refreshView fills the same views when the results first appear.
                case 23:
                case 31:
                    switch (state) {
                        case 8:
                            sizeText.setText(formatTotalCount(scanModel.getStartTime()));
                            countText.setText(formatSize(scanModel.getElapsedTime()));
                            listController.refresh();
                            break;
                    }
                    break;
            }
        }
    };
    /**
     * Supplies the adapter for listView and receives scan results through setData.
     */
    AdapterHolder listController;
    /**
     * Colors, strings, icons, event names and flags (hasSize, defaultChecked, showCheckBox) that
     * make this view serve different scan types.
     */
    CleanModeConfig config;

    /**
     * Builds all child views at once. No scan starts until setScanner and onShowing have run.
     */
    public AppManagerScanView(Context context, AdapterHolder listController, CleanModeConfig config) {
        super(context);
        // Registers a ListSizeHolder under this view. onMeasure later fetches it from
        // InstanceCache and publishes the list area size to it.
        InstanceCache.bindInstance(this, new ListSizeHolder());
        this.listController = listController;
        this.config = config;
        initViews(context);
        setClickListeners();
    }

    public void setScanner(TaskHost scanModel) {
        this.scanModel = scanModel;
    }

    /**
     * Creates every child with zero-size layout params; onMeasure assigns the real sizes and
     * margins. All children except the title and header icons start invisible, and the animations
     * reveal them.
     */
    private void initViews(Context context) {
        final ThemeSingleton theme = InstanceCache.getInstance(ThemeSingleton.class);
        final Resources r = getResources();

        int titleTextColor = config.textColor;
        int leftColor = config.bgColor;

        // The page background uses config.textColor while the bar, ring stroke, path text and
        // result icon use config.bgColor, so the two colors swap roles between the bar and the
        // page.
        setBackgroundColor(titleTextColor);

        contentLayout = new FrameLayoutCompat(context);
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.TOP));
        contentLayout.setBackgroundColor(leftColor);
        ViewTransformHelper.setVisibility(contentLayout, View.INVISIBLE);

        leftIcon = new ProImageView(context);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(0, 0,
                Gravity.TOP | Gravity.START);
        leftIcon.setLayoutParams(flp);
        leftIcon.setDrawable(((VectorDrawable) theme.getDrawable(1425844779)).setTintColor(titleTextColor));

        titleText = new TextView(context);
        titleText.setTextColor(titleTextColor);
        titleText.setText(r.getString(config.titleRes));
        titleText.setSingleLine();
        titleText.setGravity(Gravity.LEFT);
        flp = new FrameLayout.LayoutParams(0, 0, Gravity.TOP | Gravity.START);
        titleText.setLayoutParams(flp);

        rightIcon = new ProImageView(context);
        flp = new FrameLayout.LayoutParams(0, 0, Gravity.TOP | Gravity.END);
        rightIcon.setLayoutParams(flp);
        // The right icon is drawn only when config.hasSize is set. Otherwise it is left invisible,
        // although its click listener is still attached.
        if (config.hasSize) {
            rightIcon.setDrawable(((VectorDrawable) theme.getDrawable(config.rowId)).setTintColor(titleTextColor));
        } else {
            ViewTransformHelper.setVisibility(rightIcon, View.INVISIBLE);
        }

        sizeText = new TextView(context);
        sizeText.setTextColor(titleTextColor);
        sizeText.setText("0M");
        sizeText.setSingleLine();
        sizeText.setGravity(Gravity.RIGHT);
        sizeText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        flp = new FrameLayout.LayoutParams(0, 0, Gravity.TOP | Gravity.END);
        sizeText.setLayoutParams(flp);

        countText = new TextView(context);
        countText.setTextColor(titleTextColor);
        countText.setText(formatSize(99999));
        countText.setSingleLine();
        countText.setGravity(Gravity.RIGHT);
        countText.setTypeface(Typeface.DEFAULT_BOLD);
        flp = new FrameLayout.LayoutParams(0, 0, Gravity.TOP | Gravity.END);
        countText.setLayoutParams(flp);
        ViewTransformHelper.setVisibility(countText, View.INVISIBLE);

        contentLayout.addView(leftIcon);
        contentLayout.addView(titleText);
        contentLayout.addView(rightIcon);
        contentLayout.addView(sizeText);
        contentLayout.addView(countText);

        progressView = new SectorProgressView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(0, 0,
                Gravity.TOP | Gravity.START);
        progressView.setLayoutParams(lp);
        // The ring starts empty and is drawn as an open arc: 4 dp wide, with round caps and no
        // center wedge.
        progressView.setProgress(0.0f);
        ViewTransformHelper.setVisibility(progressView, View.INVISIBLE);
        ArcShape bgShape = progressView.arcShape;
        bgShape.setStrokeWidth(Dimens.dpToPx(4.0f));
        bgShape.setStrokeColor(leftColor);
        bgShape.setStrokeCap(Paint.Cap.ROUND);
        bgShape.setUseCenter(false);

        pathText = new TextView(context);
        pathText.setTextColor(config.bgColor);
        pathText.setSingleLine();
        // Middle ellipsizing keeps both the start and the end of a long path readable on a single
        // line.
        pathText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        pathText.setGravity(Gravity.CENTER);
        flp = new FrameLayout.LayoutParams(0, 0, Gravity.TOP | Gravity.START);
        pathText.setLayoutParams(flp);

        listView = new UcListView(context);
        flp = new FrameLayout.LayoutParams(0, 0, Gravity.TOP | Gravity.START);
        listView.setLayoutParams(flp);
        listView.setDivider(null);

        // The inner subclass reads config when it measures, so its icon placement follows
        // showCheckBox.
        operateButton = new AppManagerScanOperateButton(context);
        lp = new FrameLayout.LayoutParams(0, 0, Gravity.TOP | Gravity.START);
        operateButton.setLayoutParams(lp);
        operateButton.setForegroundImageRes(config.logoRes);
        ViewTransformHelper.setVisibility(operateButton, View.INVISIBLE);

        cleanIcon = new ProImageView(context);
        flp = new FrameLayout.LayoutParams(0, 0, Gravity.TOP | Gravity.START);
        cleanIcon.setLayoutParams(flp);
        cleanIcon.setDrawable(((VectorDrawable) theme.getDrawable(config.logoRes)).setTintColor(leftColor));
        ViewTransformHelper.setVisibility(cleanIcon, View.INVISIBLE);

        circleButton = new CircleButton(context);
        flp = new FrameLayout.LayoutParams(0, 0, Gravity.TOP | Gravity.START);
        circleButton.setLayoutParams(flp);
        circleButton.setColor(leftColor);
        circleButton.setIcon(1462216471, titleTextColor);
        ViewTransformHelper.setVisibility(circleButton, View.INVISIBLE);

        actionText = new TextView(context);
        actionText.setSingleLine();
        actionText.setTextColor(leftColor);
        actionText.setText(getResources().getString(config.doneTipRes));
        actionText.setGravity(Gravity.CENTER);
        actionText.setTypeface(Typeface.DEFAULT_BOLD);
        flp = new FrameLayout.LayoutParams(0, 0, Gravity.TOP | Gravity.END);
        actionText.setLayoutParams(flp);
        ViewTransformHelper.setVisibility(actionText, View.INVISIBLE);

        // The order of addView sets the drawing order: the list draws over the bar, and the ring,
        // path and empty-screen views draw over the list.
        addView(contentLayout);
        addView(listView);
        addView(operateButton);
        addView(progressView);
        addView(pathText);
        addView(cleanIcon);
        addView(circleButton);
        addView(actionText);
    }

    /**
     * Fills R.string.uninstall_app_total_count with the given number. Callers pass
     * scanModel.getStartTime(), or 0 when resetting.
     */
    private String formatTotalCount(long totalCount) {
        return getResources().getString(R.string.uninstall_app_total_count, totalCount);
    }

    /**
     * Formats the value with SizeFormatter, inserts it into config.actionRes and appends one
     * trailing space.
     */
    final String formatSize(long progress) {
        return getResources().getString(config.actionRes, SizeFormatter.formatSize(progress)) + " ";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every child is sized from the spec sizes alone, whatever the mode. Afterwards
        // super.onMeasure measures the children with the params set here.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        Layouts.setSizeAndMargins(this, width, height);

        // Header metrics all derive from barHeight, which is 24% of the height. For a 1000 by 2000
        // view that is 480 px, giving a title text height of about 58 px and a first count line of
        // about 173 px.
        int barHeight = Dimens.scaleRounded(height, 0.24f);
        int sidePadding = Dimens.scaleRounded(width, 0.035f);
        int barTextHeight = Dimens.scaleRounded(barHeight, 0.12f);
        int iconSize = Dimens.scaleRounded(barTextHeight, 1.38f);
        int titleLeftMargin = Dimens.scaleRounded(sidePadding, 1.0f) + iconSize;
        int rightIconSize = Dimens.scaleRounded(barTextHeight, 1.5f);
        int sizeTextHeight = Dimens.scaleRounded(barHeight, 0.36f);
        int sizeTextWidth = Dimens.scaleRounded(sizeTextHeight, 1.1f);
        int countTextHeight = Dimens.scaleRounded(barHeight, 0.09f);
        int countTextWidth = Dimens.scaleRounded(countTextHeight, 1.3f);
        int pathTextHeight = Dimens.scaleRounded(barHeight, 0.11f);
        int pathTextWidth = Dimens.scaleRounded(pathTextHeight, 1.3f);
        int verticalMargin = Dimens.scaleRounded(barHeight, 0.08f);
        int sizeTextTopMargin = Dimens.scaleRounded(barHeight, 0.34f);
        int countTextTopMargin = Dimens.scaleRounded(barHeight, 0.76f);

        Layouts.setSizeAndMargins(contentLayout, width, barHeight);
        int iconPadding = Dimens.scaleRounded(iconSize, 0.2f);
        int horizontalPadding = Dimens.scaleRounded(sidePadding, 0.5f);
        leftIcon.setPadding(horizontalPadding, iconPadding, horizontalPadding, iconPadding);
        Layouts.setSizeAndMargins(leftIcon, titleLeftMargin, iconSize, 0, verticalMargin);
        int p3 = Dimens.scaleRounded(width, 0.6f);
        Layouts.setTextSizeAndMargins(titleText, barTextHeight, p3, iconSize, titleLeftMargin, verticalMargin);
        int rightIconTopMargin = verticalMargin / 2;
        int rightPaddingRight = Dimens.scaleRounded(verticalMargin, 0.4f);
        Layouts.setSizeAndMargins(rightIcon, rightIconSize + sidePadding, rightIconSize + verticalMargin, 0,
                rightPaddingRight, rightIconTopMargin);

        int sizeTextRightWidth = Dimens.scaleRounded(width, 0.8f);
        int countTextLeftMargin = Dimens.scaleRounded(sidePadding, 1.0f);

        Layouts.setTextSizeAndMargins(sizeText, sizeTextHeight, sizeTextRightWidth, sizeTextWidth, 0,
                sizeTextTopMargin, sidePadding);
        Layouts.setTextSizeAndMargins(countText, countTextHeight, sizeTextRightWidth, countTextWidth, 0,
                countTextTopMargin, countTextLeftMargin);

        // The ring is a square 15% of the width, centered in the whole view. For 1000 by 2000 it
        // is 150 px at offsets 425 and 925, and the path line starts 1.25 ring sizes below the
        // ring's top, about 1112 px.
        int progressSize = Dimens.scaleRounded(width, 0.15f);
        int progressTopMargin = (height - progressSize) / 2;
        int progressLeftMargin = (width - progressSize) / 2;
        Layouts.setSizeAndMargins(progressView, progressSize, progressSize, progressLeftMargin, progressTopMargin);

        int pathLabelWidth = Dimens.scaleRounded(width, 0.8f);
        int pathLabelTopMargin = Dimens.scaleRounded(progressSize, 1.25f) + progressTopMargin;
        int pathLabelLeftMargin = (width - pathLabelWidth) / 2;
        Layouts.setTextSizeAndMargins(pathText, pathTextHeight, pathLabelWidth, pathTextWidth, pathLabelLeftMargin,
                pathLabelTopMargin);

        // The list fills everything below the bar. With a 2000 px height it is 1520 px tall,
        // starting at 480.
        int listViewTopMargin = barHeight;
        int listViewHeight = height - listViewTopMargin;
        Layouts.setSizeAndMargins(listView, width, listViewHeight, 0, listViewTopMargin);

        // The button size is taken from the shorter side, so it stays the same relative size in
        // landscape.
        int paintSize = width;
        if (paintSize > height) {
            paintSize = height;
        }
        // For 1000 by 2000 the button is 220 px with offsets 1000 - 308 = 692 and 2000 - 286 =
        // 1714. That leaves 0.4 and 0.3 button sizes of room to the right and bottom edges.
        int buttonSize = Dimens.scaleRounded(paintSize, 0.22f);
        int buttonRightMargin = width - Dimens.scaleRounded(buttonSize, 1.4f);
        int buttonBottomMargin = height - Dimens.scaleRounded(buttonSize, 1.3f);
        Layouts.setSizeAndMargins(operateButton, buttonSize, buttonSize, buttonRightMargin, buttonBottomMargin);

        // Publishes the list's final width and height on every measure pass, so the holder always
        // has the latest size.
        InstanceCache.getInstance(ListSizeHolder.class).setSize(width, listViewHeight);

        // The empty-screen icon is 20% of the height, capped at a third of the width. For 1000 by
        // 2000 it is 400 capped to 333, centered at about 333 by 833.
        int iconMaxSize = Dimens.scaleRounded(height, 0.2f);
        int maxCleanIconSize = width / 3;
        if (iconMaxSize > maxCleanIconSize) {
            iconMaxSize = maxCleanIconSize;
        }
        int cleanTopMargin = (height - iconMaxSize) / 2;
        int cleanLeftMargin = (width - iconMaxSize) / 2;
        Layouts.setSizeAndMargins(cleanIcon, iconMaxSize, iconMaxSize, cleanLeftMargin, cleanTopMargin);

        int actionTextHeight = Dimens.scaleRounded(iconMaxSize, 0.15f);
        int actionTextWidth = Dimens.scaleRounded(actionTextHeight, 1.3f);
        // The action text starts at mid-height plus 0.6 icon sizes, which is just below the
        // centered icon. The round button is half the icon size and sits at 80% of the height,
        // about 167 px at a top of 1600.
        int actionTextTopMargin = Dimens.scaleRounded(height, 0.5f) + Dimens.scaleRounded(iconMaxSize, 0.6f);
        Layouts.setTextSizeAndMargins(actionText, actionTextHeight, width, actionTextWidth, 0,
                actionTextTopMargin);
        int circleButtonSize = Dimens.scaleRounded(iconMaxSize, 0.5f);
        int circleButtonLeftMargin = (width - circleButtonSize) / 2;
        int circleButtonTopMargin = Dimens.scaleRounded(height, 0.8f);
        Layouts.setSizeAndMargins(circleButton, circleButtonSize, circleButtonSize, circleButtonLeftMargin,
                circleButtonTopMargin);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * All state changes go through here except the reset in onFinishShow.
     */
    private void setState(int newState) {
        this.state = newState;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // State 7 waits for the layout pass that follows refreshView setting the adapter. This
        // lets playResultAnimation read the list's visible child views; it then moves to 8 so the
        // animation plays once.
        super.onLayout(changed, l, t, r, b);
        switch (state) {
            case 7:
                playResultAnimation();
                setState(8);
                break;
        }
    }

    /**
     * All offsets are read from the current view and bar heights when the animation is built, so a
     * layout must have happened first. The progress ring's listener reveals the ring and bar at
     * the start and drives the state machine at the end.
     */
    private void playHideAnimation() {
        AnimationSet2
                .sequence(
                        AnimatorSet.createFor(2, progressView).setTarget(-getHeight() / 2).setOrder(667)
                                .addListener2(new TransitionListener() {

                                    @Override
                                    public void onStart(Transition transition) {
                                        ViewTransformHelper.setVisibility(progressView, View.VISIBLE);
                                        ViewTransformHelper.setVisibility(contentLayout, View.VISIBLE);
                                        progressView.start();
                                    }

                                    @Override
                                    public void onEnd(Transition transition, boolean finishedNormally) {
                                        // State 4 means the scan is still running, so the ring
                                        // stays up (6) and the path line appears if
                                        // defaultChecked. State 5 means the scan already ended, so
                                        // the outcome is shown the same way as in the callback's
                                        // state 6.
                                        switch (state) {
                                            case 4:
                                                if (config.defaultChecked) {
                                                    ViewTransformHelper.setVisibility(pathText, View.VISIBLE);
                                                }
                                                setState(6);
                                                break;

                                            case 5:
                                                if (scanModel.getProgress() > 0) {
                                                    refreshView();
                                                    setState(7);
                                                } else {
                                                    Statistics.trackEvent(config.zeroEventName);
                                                    playRevealAnimation();
                                                    setState(8);
                                                }
                                                break;
                                        }
                                    }
                                }),
                        AnimatorSet.createFor(2, contentLayout).setTarget(-contentLayout.getHeight())
                                .setStride(100),
                        AnimatorSet.createFor(2, sizeText).setTarget(-contentLayout.getHeight())
                                .setFallback(countText.getBottom() - sizeText.getBottom()).setStride(140),
                        AnimatorSet.createFor(2, leftIcon, titleText, rightIcon)
                                .setTarget(-contentLayout.getHeight()).setStride(180)).setStride(567)
                .setInterpolator(DpUtils.decelerate()).reverse2();
    }

    /**
     * Moves the ring away and brings in the count line and the action button. Then each visible
     * list row gets the same entrance, staggered by the argument 30.
     */
    private void playResultAnimation() {
        AnimationSet2.sequence(
                AnimatorSet.createFor(2, progressView).setFallback(-getHeight() / 2).setOrder(400)
                        .setFrom(DpUtils.accelerate()).addListener2(new TransitionListener() {

                            @Override
                            public void onStart(Transition transition) {
                                ViewTransformHelper.setVisibility(countText, View.VISIBLE);
                                ViewTransformHelper.setVisibility(operateButton, View.VISIBLE);
                                if (config.defaultChecked) {
                                    ViewTransformHelper.setVisibility(pathText, View.INVISIBLE);
                                }
                            }

                            @Override
                            public void onEnd(Transition transition, boolean finishedNormally) {
                                ViewTransformHelper.setVisibility(progressView, View.INVISIBLE);
                            }
                        }), AnimatorSet.createFor(2, sizeText).setFallback(0).setOrder(767).setStride(67)
                .setFrom(DpUtils.backOut()), AnimatorSet.createFor(2, countText)
                .setTarget(contentLayout.getBottom() - countText.getTop()).setOrder(800).setStride(100)
                .setFrom(DpUtils.backOut(8.0f)), AnimatorSet.createFor(2, operateButton)
                .setTarget(listView.getHeight()).setOrder(500).setStride(700)
                .setFrom(DpUtils.decelerate(8.0f))).reverse2();
        // Collects only the rows currently attached as children. The count comes from the visible
        // position range, so child indexes 0 to n-1 line up with it.
        int n = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() + 1;
        Object[] cells = new Object[n];
        for (int i = 0; i < n; ++i) {
            cells[i] = listView.getChildAt(i);
        }
        AnimationSet2
                .staggered(
                        30,
                        AnimatorSet.createFor(2).setTarget(listView.getHeight()).setFallback(0).setOrder(667)
                                .setFrom(DpUtils.decelerate(8.0f))).bindArgs(cells).setOrder(400).reverse2();
    }

    /**
     * Empty-result screen. The ring leaves as in playResultAnimation, while the icon, action text
     * and round button appear and then get the same staggered entrance that list rows get.
     */
    final void playRevealAnimation() {
        AnimationSet2.sequence(
                AnimatorSet.createFor(2, progressView).setFallback(-getHeight() / 2).setOrder(400)
                        .setFrom(DpUtils.accelerate()).addListener2(new TransitionListener() {

                            @Override
                            public void onStart(Transition transition) {
                                ViewTransformHelper.setVisibility(cleanIcon, View.VISIBLE);
                                ViewTransformHelper.setVisibility(actionText, View.VISIBLE);
                                ViewTransformHelper.setVisibility(circleButton, View.VISIBLE);
                                ViewTransformHelper.setVisibility(pathText, View.INVISIBLE);
                            }

                            @Override
                            public void onEnd(Transition transition, boolean finishedNormally) {
                                ViewTransformHelper.setVisibility(progressView, View.INVISIBLE);
                            }
                        })).reverse2();
        final Object[] resultViews = new Object[] {
                cleanIcon, actionText, circleButton
        };
        AnimationSet2
                .staggered(
                        30,
                        AnimatorSet.createFor(2).setTarget(listView.getHeight()).setFallback(0).setOrder(667)
                                .setFrom(DpUtils.decelerate(8.0f))).bindArgs(resultViews).setOrder(400).reverse2();
    }

    private void setClickListeners() {
        titleText.setOnClickListener(clickListener);
        leftIcon.setOnClickListener(clickListener);
        circleButton.setOnClickListener(clickListener);

        // Ignored outside state 8. An empty selection, meaning getCount is 0, only shows a toast
        // and leaves the state at 8.
        operateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (state) {
                    // Only active once results are shown. State moves to 9 before the uninstall
                    // starts (the model's pause), so events raised while it runs already see 9.
                    case 8: {
                        if (scanModel.getCount() > 0) {
                            setState(9);
                            scanModel.pause();
                        } else {
                            Toast.makeText(getContext(), R.string.clear_select_null,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                        break;
                }
            }

        });

        // Logs the event and pushes the main scene with argument 11 on top of this view.
        rightIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Statistics.trackEvent("MemoryBoost.IgnoreList");
                InstanceCache.getInstance(SceneFactory.class).push(InstanceCache.getInstance(MainScene.class),
                        11);
            }
        });
    }

    /**
     * Fills the header lines and attaches the adapter before passing the scan result to it, so the
     * list shows current data when state 7 triggers the layout-time animation.
     */
    final void refreshView() {
        sizeText.setText(formatTotalCount(scanModel.getStartTime()));
        countText.setText(formatSize(scanModel.getElapsedTime()));
        listView.setAdapter(listController.getAdapter());
        listController.setData(scanModel.getResult());
        listController.refresh();
    }

    /**
     * Returns to the pre-scan look. The header children hide with contentLayout, and detaching the
     * adapter empties the list.
     */
    private void hideAllViews() {
        ViewTransformHelper.setVisibility(contentLayout, View.INVISIBLE);
        ViewTransformHelper.setVisibility(countText, View.INVISIBLE);
        ViewTransformHelper.setVisibility(progressView, View.INVISIBLE);
        ViewTransformHelper.setVisibility(pathText, View.INVISIBLE);
        ViewTransformHelper.setVisibility(operateButton, View.INVISIBLE);
        ViewTransformHelper.setVisibility(cleanIcon, View.INVISIBLE);
        ViewTransformHelper.setVisibility(actionText, View.INVISIBLE);
        ViewTransformHelper.setVisibility(circleButton, View.INVISIBLE);
        listView.setAdapter(null);
    }

    @Override
    public void onShowing(boolean firstEntry, PooledIntMap extras) {
        // A scan is started only from 0 or 2, so showing again during any later step does not
        // start a second scan. The listener is added after create and before start, so no early
        // event is missed.
        switch (state) {
            case 0:
            case 2:
                hideAllViews();
                sizeText.setText(formatTotalCount(0));
                countText.setText(formatSize(0));
                scanModel.create();
                scanModel.addListener(scanCallback);
                scanModel.start();
                break;
        }
    }

    @Override
    public void onHiding(boolean fromPreviousView, PooledIntMap extras) {
        // The scan started in onShowing. Which branch runs depends on whether it has already
        // finished (1 or 3) or not (0 or 2).
        switch (state) {
            // Both branches play the same animation. Only the state recorded next differs, and the
            // animation's end listener reads it.
            case 0:
            case 2:
                playHideAnimation();
                setState(4);
                break;

            case 1:
            case 3:
                playHideAnimation();
                setState(5);
                break;
        }
    }

    @Override
    public void onPrepareShow(boolean toNextView, PooledIntMap extras) {
        // Leaving during any scanning state stops the scan; leaving while uninstalling cancels the
        // queue.
        switch (state) {
            // States 0, 2, 4 and 6 are the ones in which the scan is still running.
            case 0:
            case 2:
            case 4:
            case 6:
                scanModel.stop();
                break;

            // State 9 is set just before pause in the operate button handler, so only an action
            // already in progress reaches this resume.
            case 9:
                scanModel.resume();
                break;
        }
    }

    @Override
    public void onFinishShow(boolean isFinishing, PooledIntMap extras) {
        int prevState = state;
        listView.setAdapter(null);
        // The listener is removed before release, so no further callback touches views after the
        // model is gone.
        scanModel.removeListener(scanCallback);
        scanModel.release();
        // Assigned directly rather than through setState. Using 2 lets the next onShowing rebuild
        // the screen and start a fresh scan.
        state = 2;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result unchanged, so the model must be set before any activity result
        // arrives.
        scanModel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onShow() {
        // Runs reset on the model each time onShow is called; the view keeps no state of its own
        // here.
        scanModel.reset();
    }

    /**
     * Non-static, so it reads the enclosing view's config each time it measures.
     */
    public class AppManagerScanOperateButton extends OperateButton {

        public AppManagerScanOperateButton(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            float fgLeftMarginRatio = 0.26f;
            float fgTopMarginRatio = 0.27f;
            // With a checkbox the foreground icon moves slightly left and down. Its size ratio
            // stays 0.38 in both cases, and all ratios are set before super.onMeasure uses them.
            if (config.showCheckBox) {
                fgLeftMarginRatio = 0.24f;
                fgTopMarginRatio = 0.3f;
            }
            setForegroundSizeRatio(0.38f);
            setForegroundLeftMarginRatio(fgLeftMarginRatio);
            setForegroundTopMarginRatio(fgTopMarginRatio);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
