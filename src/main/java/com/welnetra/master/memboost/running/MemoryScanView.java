/*
 * Shows a memory scan screen whose colours, texts and events come from a CleanModeConfig: a
 * coloured header with title and sizes, a centred progress view with the current item, a result
 * list, and either an operate button for cleaning or a large icon with a hint when nothing was
 * found. The int field state drives it all; onShowing starts the scan through the TaskHost in
 * state 0 or 2, onHiding plays the entry animation, and whichever of the scan's completion event
 * and that animation's end callback comes second fills in the result. A non-empty result goes to
 * state 7, whose scan-end animation runs from onLayout, and then to state 8, where the operate
 * button and later scanner events update the page. onPrepareShow stops an unfinished scan, and
 * onFinishShow releases the scanner and returns to state 2 so the next showing scans again. Every
 * child is created with zero-size layout parameters and gets its real size and position in
 * onMeasure as fractions of the parent size.
 */
package com.welnetra.master.memboost.running;

import android.content.Context;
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

public class MemoryScanView extends SceneViewBase {
    /**
     * Must be set through setScanner before the first onShowing, which calls create, addListener
     * and start on it.
     */
    TaskHost scanner;

    FrameLayoutCompat container;
    private ProImageView iconImage;
    private TextView titleText;
    private View backdrop;
    private ProImageView actionIcon;
    TextView sizeText;
    TextView totalSizeText;

    SectorProgressView progressView;
    TextView currentItemText;
    UcListView listView;

    OperateButton operateButton;

    ProImageView bigIcon;
    CircleButton cleanButton;
    TextView hintText;

    /**
     * 0 or 2 before a scan (2 after onFinishShow), 1 or 3 scan finished before onHiding, 4 and 6
     * scanning during or after the entry animation, 5 scan finished while waiting for the
     * animation end, 7 results waiting for a layout pass, 8 results shown, 11 cleaning.
     */
    int state = 0;

    /**
     * Shared by the title, header icon and clean button: FloatWidgetHandler gets the first chance
     * to act on a pending request, and the current scene is popped only when performPending
     * returns false.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FloatWidgetHandler fw = InstanceCache.getInstance(FloatWidgetHandler.class);
            if (!fw.performPending()) {
                SceneFactory sf = InstanceCache.getInstance(SceneFactory.class);
                sf.pop();
            }
        }
    };
    /**
     * Its data is set from scanner.getResult() in updateResult and cleared with null by
     * playCleanAnimation and onFinishShow.
     */
    AdapterHolder adapter;
    CleanModeConfig config;


    public MemoryScanView(Context context, AdapterHolder holder, CleanModeConfig config) {
        super(context);
        // A ListSizeHolder is bound in InstanceCache for this view; onMeasure later reports the
        // list area's size to the ListSizeHolder taken from that cache.
        InstanceCache.bindInstance(this, new ListSizeHolder());

        adapter = holder;
        this.config = config;

        // initViews must run before bindListeners, because the listeners are attached to the views
        // it creates.
        initViews(context);
        bindListeners();
    }

    public void setScanner(TaskHost scanner) {
        this.scanner = scanner;
    }

    /**
     * Builds each child once; views that belong to later states start invisible and are revealed
     * by the animation start callbacks.
     */
    private void initViews(Context context) {
        final ThemeSingleton theme = InstanceCache.getInstance(ThemeSingleton.class);
        final Resources res = getResources();

        final int fgColor = config.textColor;
        final int bgColor = config.bgColor;

        // The root takes the text colour as its background, so the views drawn in bgColor
        // (progress arc, current item, big icon, hint, clean button) stand out on it, while the
        // header keeps bgColor behind fgColor text.
        setBackgroundColor(fgColor);

        container = new FrameLayoutCompat(context);
        // Zero size for now; onMeasure sets the real size and margins of this and every other
        // child.
        container.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.TOP));
        container.setBackgroundColor(bgColor);
        ViewTransformHelper.setVisibility(container, View.INVISIBLE);

        iconImage = new ProImageView(context);
        final FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP);
        iconImage.setLayoutParams(lp3);
        iconImage.setIcon(((VectorDrawable) theme.getDrawable(1425844779)).setTintColor(fgColor));

        titleText = new TextView(context);
        titleText.setTextColor(fgColor);
        titleText.setText(res.getString(config.titleRes));
        titleText.setSingleLine();
        titleText.setGravity(Gravity.LEFT);
        final FrameLayout.LayoutParams lp33 = new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP);
        titleText.setLayoutParams(lp33);

        backdrop = new View(context);
        final FrameLayout.LayoutParams lp34 = new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP);
        backdrop.setLayoutParams(lp34);
        backdrop.setBackgroundColor(0x12000000);

        ViewTransformHelper.getOrCreate(backdrop).setTranslationX(66.0f);

        actionIcon = new ProImageView(context);
        final FrameLayout.LayoutParams lp4 = new FrameLayout.LayoutParams(0, 0, Gravity.END | Gravity.TOP);
        actionIcon.setLayoutParams(lp4);
        // With no size to show, the backdrop and action icon are hidden and the action icon gets
        // no drawable; onMeasure still lays both out.
        if (config.hasSize) {
            actionIcon.setIcon(((VectorDrawable) theme.getDrawable(config.rowId)).setTintColor(fgColor));
        } else {
            ViewTransformHelper.setVisibility(backdrop, View.INVISIBLE);
            ViewTransformHelper.setVisibility(actionIcon, View.INVISIBLE);
        }

        sizeText = new TextView(context);
        sizeText.setTextColor(fgColor);
        sizeText.setText("0M");
        sizeText.setSingleLine();
        sizeText.setGravity(Gravity.RIGHT);

        sizeText.setTypeface(Typeface.create("sans-serif-light", 0));
        final FrameLayout.LayoutParams lp5 = new FrameLayout.LayoutParams(0, 0, Gravity.END | Gravity.TOP);
        sizeText.setLayoutParams(lp5);

        totalSizeText = new TextView(context);
        totalSizeText.setTextColor(fgColor);
        // Placeholder only; onShowing replaces it with formatSize(0) before each scan.
        totalSizeText.setText(formatSize(99999));
        totalSizeText.setSingleLine();
        totalSizeText.setGravity(Gravity.RIGHT);
        totalSizeText.setTypeface(Typeface.DEFAULT_BOLD);
        final FrameLayout.LayoutParams lp6 = new FrameLayout.LayoutParams(0, 0, Gravity.END | Gravity.TOP);
        totalSizeText.setLayoutParams(lp6);
        ViewTransformHelper.setVisibility(totalSizeText, View.INVISIBLE);

        container.addView(iconImage);
        container.addView(titleText);
        container.addView(backdrop);
        container.addView(actionIcon);
        container.addView(sizeText);
        container.addView(totalSizeText);

        progressView = new SectorProgressView(context);
        final FrameLayout.LayoutParams lpProgress = new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP);
        progressView.setLayoutParams(lpProgress);
        final float prg = 0;
        // Progress starts at 0 and hidden; the entry animation's start callback shows the view and
        // calls start on it.
        progressView.setProgress(prg);
        ViewTransformHelper.setVisibility(progressView, View.INVISIBLE);
        ArcShape arcs = progressView.arcShape;
        // A 4 dp arc with round caps and no centre wedge, drawn in the header colour.
        final float strokeWidth = Dimens.dpToPx(4f);
        arcs.setStrokeWidth(strokeWidth);
        arcs.setStrokeColor(bgColor);
        arcs.setStrokeCap(Paint.Cap.ROUND);
        arcs.setUseCenter(false);

        currentItemText = new TextView(context);
        currentItemText.setTextColor(config.bgColor);
        currentItemText.setSingleLine();
        currentItemText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        currentItemText.setGravity(Gravity.CENTER);
        final FrameLayout.LayoutParams lp7 = new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP);
        currentItemText.setLayoutParams(lp7);

        listView = new UcListView(context);
        final FrameLayout.LayoutParams lp8 = new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP);
        listView.setLayoutParams(lp8);
        listView.setDivider(null);

        operateButton = new MemoryScanOperateButton(context);
        final FrameLayout.LayoutParams lp9 = new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP);
        operateButton.setLayoutParams(lp9);
        operateButton.setForegroundImageRes(config.logoRes);
        // Stays hidden until the scan-end animation's start callback reveals it and sets its Y
        // rotation.
        ViewTransformHelper.setVisibility(operateButton, View.INVISIBLE);

        bigIcon = new ProImageView(context);
        final FrameLayout.LayoutParams lp20 = new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP);
        bigIcon.setLayoutParams(lp20);
        bigIcon.setIcon(((VectorDrawable) theme.getDrawable(config.logoRes)).setTintColor(bgColor));
        ViewTransformHelper.setVisibility(bigIcon, View.INVISIBLE);

        cleanButton = new CircleButton(context);
        final FrameLayout.LayoutParams lp21 = new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP);
        cleanButton.setLayoutParams(lp21);
        cleanButton.setColor(bgColor);
        cleanButton.setIcon(1462216471, fgColor);
        ViewTransformHelper.setVisibility(cleanButton, INVISIBLE);

        hintText = new TextView(context);
        hintText.setSingleLine();
        hintText.setTextColor(bgColor);

        // Shown with bigIcon and cleanButton by playResultAnimation when a scan ends with a zero
        // getProgress.
        hintText.setText(getResources().getString(config.doneTipRes));
        hintText.setGravity(Gravity.CENTER);
        hintText.setTypeface(Typeface.DEFAULT_BOLD);

        final FrameLayout.LayoutParams lpText = new FrameLayout.LayoutParams(0, 0, Gravity.END | Gravity.TOP);
        hintText.setLayoutParams(lpText);

        ViewTransformHelper.setVisibility(hintText, INVISIBLE);

        addView(container);
        addView(listView);
        addView(operateButton);
        addView(progressView);
        addView(currentItemText);
        addView(bigIcon);
        addView(cleanButton);
        addView(hintText);
    }

    private String formatSize(long totalProcess) {
        // Fills the config.actionRes format string with the formatted size and appends one space;
        // used for totalSizeText.
        return getResources().getString(config.actionRes, SizeFormatter.formatSize(totalProcess)) + " ";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        Layouts.setSizeAndMargins(this, parentWidth, parentHeight);

        // The header takes 24% of the parent height and most header parts scale from it; for a
        // 1000 by 2000 parent the header is 480 px and the list below it gets the other 1520 px,
        // starting at 480.
        int viewHeight = Dimens.scaleRounded(parentHeight, 0.24f);

        int hgap = Dimens.scaleRounded(parentWidth, 0.035f);
        // iconWidth adds one hgap to the icon size so the padding below can centre the icon
        // horizontally in its slot.
        int iconHeight = Dimens.scaleRounded(viewHeight, 0.12f);
        int iconSize = Dimens.scaleRounded(iconHeight, 1.38f);
        int iconWidth = Dimens.scaleRounded(hgap, 1.0f) + iconSize;
        int actionIconSize = Dimens.scaleRounded(iconHeight, 1.5f);

        int sizeTextHeight = Dimens.scaleRounded(viewHeight, 0.36f);
        int childTextSize = Dimens.scaleRounded(sizeTextHeight, 1.1f);

        int childTextHeight = Dimens.scaleRounded(viewHeight, 0.09f);
        int childTextSize2 = Dimens.scaleRounded(childTextHeight, 1.3f);

        int currentItemTextHeight = Dimens.scaleRounded(viewHeight, 0.11f);
        int currentItemTextSize = Dimens.scaleRounded(currentItemTextHeight, 1.3f);


        final int vgap = Dimens.scaleRounded(viewHeight, 0.08f);
        int sizeTextTop = Dimens.scaleRounded(viewHeight, 0.34f);
        int totalSizeTextTop = Dimens.scaleRounded(viewHeight, 0.76f);

        Layouts.setSizeAndMargins(container, parentWidth, viewHeight);

        final int ps = Dimens.scaleRounded(iconSize, 0.2f);
        // pps, spt and tt are scratch values: most blocks below reassign them first, but
        // currentItemText reads the progress view's top from spt, and the hint and clean button
        // read the big icon size from pps, so those blocks keep their order.
        int pps = Dimens.scaleRounded(hgap, 0.5f);
        // Half an hgap of padding on each side uses up exactly the extra hgap added to iconWidth.
        iconImage.setPadding(pps, ps, pps, ps);
        Layouts.setSizeAndMargins(iconImage, iconWidth, iconSize, 0, vgap);

        pps = Dimens.scaleRounded(parentWidth, 0.6f);
        Layouts.setTextSizeAndMargins(titleText, iconHeight, pps, iconSize, iconWidth, vgap);

        pps = Dimens.scaleRounded(viewHeight, 0.6f);
        // The backdrop is a square 60% of the header height, placed so 30% of its width lies past
        // the right edge and half of it above the top, before the X translation set in initViews.
        int spt = parentWidth - Dimens.scaleRounded(pps, 0.7f);
        int tt = -Dimens.scaleRounded(pps, 0.5f);
        Layouts.setSizeAndMargins(backdrop, pps, pps, spt, tt);

        // the action icon box is padded so that its icon is half of the shorter side
        final int boxWidth = actionIconSize + hgap * 2;
        final int boxHeight = actionIconSize + vgap * 2;
        // For an 80 px icon with hgap 40 and vgap 30 the box is 160 by 140, the icon area is 70,
        // and the padding is 35 vertically and 45 horizontally.
        pps = boxWidth > boxHeight ? boxHeight : boxWidth;
        pps = Dimens.scaleRounded(pps, 0.5f);
        spt = (boxHeight - pps) / 2;
        final int pps2 = (boxWidth - pps) / 2;
        actionIcon.setPadding(pps2, spt, pps2, spt);
        Layouts.setSizeAndMargins(actionIcon, boxWidth, boxHeight);

        spt = Dimens.scaleRounded(parentWidth, 0.8f);
        pps = Dimens.scaleRounded(hgap, 1f);
        // Both size texts are 80% of the width wide; sizeText sits at 34% of the header height and
        // totalSizeText at 76%, with a right margin of one hgap.
        Layouts.setTextSizeAndMargins(sizeText, sizeTextHeight, spt, childTextSize, 0, sizeTextTop, hgap);
        Layouts.setTextSizeAndMargins(totalSizeText, childTextHeight, spt, childTextSize2, 0, totalSizeTextTop, pps);

        // The progress view is a square 15% of the width, centred; for 1000 by 2000 it is 150 px
        // at left 425 and top 925.
        pps = Dimens.scaleRounded(parentWidth, 0.15f);
        spt = (parentHeight - pps) / 2;
        tt = (parentWidth - pps) / 2;
        Layouts.setSizeAndMargins(progressView, pps, pps, tt, spt);


        // currentItemText starts 1.25 progress sizes below the progress view's top; for 800 by
        // 2000 the progress view is 120 px at top 940, so the text top is 1090, 640 px wide at
        // left 80.
        spt += Dimens.scaleRounded(pps, 1.25f);
        pps = Dimens.scaleRounded(parentWidth, 0.8f);
        Layouts.setTextSizeAndMargins(currentItemText, currentItemTextHeight, pps, currentItemTextSize, (parentWidth - pps) / 2, spt);

        int listHeight = parentHeight - viewHeight;
        Layouts.setSizeAndMargins(listView, parentWidth, listHeight, 0, viewHeight);

        // The operate button is 22% of the shorter side, inset from the bottom-right corner; for
        // 1000 by 2000 it is 220 px at left 692 and top 1714.
        pps = Math.min(parentWidth, parentHeight);
        pps = Dimens.scaleRounded(pps, 0.22f);
        tt = parentWidth - Dimens.scaleRounded(pps, 1.4f);
        spt = parentHeight - Dimens.scaleRounded(pps, 1.3f);
        Layouts.setSizeAndMargins(operateButton, pps, pps, tt, spt);
        // Reported after every measure, so a size change also reaches the ListSizeHolder.
        InstanceCache.getInstance(ListSizeHolder.class).setSize(parentWidth, listHeight);

        // The big icon is 20% of the height capped at a third of the width, centred; for 1000 by
        // 2000 the cap wins at 333 px, placed at left 333 and top 833.
        pps = Dimens.scaleRounded(parentHeight, 0.2f);
        spt = parentWidth / 3;
        pps = pps > spt ? spt : pps;
        spt = (parentHeight - pps) / 2;
        tt = (parentWidth - pps) / 2;
        Layouts.setSizeAndMargins(bigIcon, pps, pps, tt, spt);

        final int hintTextSize = Dimens.scaleRounded(pps, 0.15f);
        spt = Dimens.scaleRounded(hintTextSize, 1.3f);
        // The hint's text size is 15% of the big icon and its top is half the height plus 60% of
        // the icon; with a 333 px icon that is 1200, just under the icon's bottom at 1166.
        tt = Dimens.scaleRounded(parentHeight, 0.5f) + Dimens.scaleRounded(pps, 0.6f);
        Layouts.setTextSizeAndMargins(hintText, hintTextSize, parentWidth, spt, 0, tt);

        // The clean button is half the big icon, centred horizontally with its top at 80% of the
        // height.
        pps = Dimens.scaleRounded(pps, 0.5f);
        tt = (parentWidth - pps) / 2;
        spt = Dimens.scaleRounded(parentHeight, 0.8f);
        Layouts.setSizeAndMargins(cleanButton, pps, pps, tt, spt);

        // Runs after every child's layout parameters are set, so the measure pass uses them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void switchState(int newState) {
        // onFinishShow writes state directly and skips this log.
        Logger.debug("JW", "switch state from " + state + " to " + newState);
        state = newState;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Logger.debug("JW", "onLayout " + state);
        // State 7 is entered right after updateResult fills the list; the scan-end animation waits
        // for this layout pass so the list rows and heights it reads are laid out, then moves on
        // to 8.
        switch (state) {
            case 7: {
                playScanEndAnimation();
                switchState(8);
                break;
            }
            default:
                break;
        }
    }

    private void playShowAnimation() {
        // The progress view's animator reveals it and the header on start; the header parts follow
        // with increasing stride values from 100 to 220.
        AnimationSet2.sequence(
                AnimatorSet.createFor(2, progressView).setTarget(-getHeight() / 2).setOrder(667).addListener(new TransitionListener() {
                    @Override
                    public void onStart(Transition transition) {
                        ViewTransformHelper.setVisibility(progressView, View.VISIBLE);
                        ViewTransformHelper.setVisibility(container, View.VISIBLE);
                        progressView.start();
                    }

                    @Override
                    public void onEnd(Transition transition, boolean canceled) {
                        // State 4 means the scan is still running, so the completion event will
                        // finish the work in state 6; state 5 means it already ended, so the
                        // result is shown here.
                        switch (state) {
                            case 4: {
                                if (config.defaultChecked) {
                                    ViewTransformHelper.setVisibility(currentItemText, View.VISIBLE);
                                }
                                switchState(6);
                                break;
                            }
                            case 5: {
                                // A getProgress above zero counts as a non-empty result: the list
                                // is filled and state 7 defers the scan-end animation to onLayout;
                                // otherwise the zero event is tracked and the big icon and hint
                                // replace the list.
                                if (scanner.getProgress() > 0) {
                                    updateResult();
                                    switchState(7);
                                } else {
                                    Statistics.trackEvent(config.zeroEventName);
                                    playResultAnimation();
                                    switchState(8);
                                }
                                break;
                            }
                        }
                    }
                }),
                AnimatorSet.createFor(2, container).setTarget(-container.getHeight()).setStride(100),
                AnimatorSet.createFor(2, sizeText).setTarget(-container.getHeight()).setFallback(totalSizeText.getBottom() - sizeText.getBottom()).setStride(140),
                AnimatorSet.createFor(2, iconImage, titleText, actionIcon).setTarget(-container.getHeight()).setStride(180),
                AnimatorSet.createFor(2, backdrop).setTarget(-container.getHeight()).setStride(220)
        ).setStride(567).setTarget(DpUtils.exponentialOut()).start();
    }

    private void playScanEndAnimation() {
        // On start it reveals the total size and operate button and hides the current item if it
        // had been shown; the progress view is hidden when its animator ends.
        AnimationSet2.sequence(
                AnimatorSet.createFor(2, progressView).setFallback(-getHeight() / 2).setOrder(400).setTarget(DpUtils.exponentialIn()).addListener(new TransitionListener() {
                    @Override
                    public void onStart(Transition transition) {
                        ViewTransformHelper.setVisibility(totalSizeText, View.VISIBLE);
                        ViewTransformHelper.setVisibility(operateButton, VISIBLE);
                        ViewTransformHelper.getOrCreate(operateButton).setRotationY(1f);
                        if (config.defaultChecked) {
                            ViewTransformHelper.setVisibility(currentItemText, INVISIBLE);
                        }
                    }

                    @Override
                    public void onEnd(Transition transition, boolean canceled) {
                        ViewTransformHelper.setVisibility(progressView, View.INVISIBLE);
                    }
                }),
                AnimatorSet.createFor(2, sizeText).setFallback(0).setOrder(767).setStride(67).setTarget(DpUtils.exponentialInOut()),
                AnimatorSet.createFor(2, totalSizeText).setTarget(container.getBottom() - totalSizeText.getTop()).setOrder(800).setStride(100).setTarget(DpUtils.exponentialInOut(8)),
                AnimatorSet.createFor(2, operateButton).setTarget(listView.getHeight()).setOrder(500).setStride(700).setTarget(DpUtils.exponentialOut(8))
        ).start();


        // getChildAt counts from the first visible row, so the loop collects exactly the rows on
        // screen; first 0 and last 5 gives 6 rows at indexes 0 to 5.
        int childCount = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() + 1;
        Object[] children = new Object[childCount];
        for (int i = 0; i < childCount; i++) {
            children[i] = listView.getChildAt(i);
        }

        // The collected rows share one animator definition, staggered 30 apart.
        AnimationSet2.staggered(30, AnimatorSet.createFor(2).setTarget(listView.getHeight()).setFallback(0).setOrder(667).setTarget(DpUtils.exponentialOut(8)))
                .bindArgs(children).setOrder(400).start();
    }

    final void playResultAnimation() {
        // Used when a scan ends with a zero getProgress: on start it reveals the big icon, hint
        // and clean button and hides the current item; the progress view is hidden when its
        // animator ends.
        AnimationSet2.sequence(
                AnimatorSet.createFor(2, progressView).setFallback(-getHeight() / 2).setOrder(400).setTarget(DpUtils.exponentialIn()).addListener(new TransitionListener() {
                    @Override
                    public void onStart(Transition transition) {
                        ViewTransformHelper.setVisibility(bigIcon, VISIBLE);
                        ViewTransformHelper.setVisibility(hintText, VISIBLE);
                        ViewTransformHelper.setVisibility(cleanButton, VISIBLE);
                        ViewTransformHelper.setVisibility(currentItemText, INVISIBLE);
                    }

                    @Override
                    public void onEnd(Transition transition, boolean canceled) {
                        ViewTransformHelper.setVisibility(progressView, View.INVISIBLE);
                    }
                })
        ).start();

        // The three revealed views share one animator definition, staggered 30 apart like the list
        // rows.
        Object[] values = {bigIcon, hintText, cleanButton};
        AnimationSet2.staggered(30, AnimatorSet.createFor(2).setTarget(listView.getHeight()).setFallback(0).setOrder(667).setTarget(DpUtils.exponentialOut(8)))
                .bindArgs(values).setOrder(400).start();
    }

    final void playCleanAnimation() {
        // When the operate button's animation ends it is hidden, the list and adapter data are
        // cleared, the scene identified by config.iconRes is navigated to, and the clean event is
        // tracked.
        AnimationSet2.sequence(
                AnimatorSet.createFor(6, operateButton).setFallback(0).setOrder(333).setTarget(DpUtils.accelerate()).addListener(new TransitionListener() {
                    @Override
                    public void onEnd(Transition transition, boolean canceled) {
                        ViewTransformHelper.setVisibility(operateButton, INVISIBLE);
                        listView.setAdapter(null);
                        adapter.setData(null);
                        InstanceCache.getInstance(SceneFactory.class).navigateTo(config.iconRes, null);
                        Statistics.trackEvent(config.cleanEventName);
                    }
                })
        ).start();
    }

    private void bindListeners() {
        titleText.setOnClickListener(clickListener);
        iconImage.setOnClickListener(clickListener);
        cleanButton.setOnClickListener(clickListener);
        operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks act only in state 8; a zero getCount shows a toast instead of cleaning,
                // and once state 11 is set further clicks do nothing.
                switch (state) {
                    case 8: {
                        if (scanner.getCount() > 0) {
                            // start the clean animation
                            playCleanAnimation();
                            switchState(11);
                        } else {
                            Toast.makeText(getContext(), R.string.clear_select_null, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                }
            }
        });
        actionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pushes MainScene with config.sortOrder.
                InstanceCache.getInstance(SceneFactory.class).push(InstanceCache.getInstance(MainScene.class), config.sortOrder);
            }
        });
    }


    final void updateResult() {
        // sizeText shows the formatted getStartTime value and totalSizeText the getElapsedTime
        // value in the config.actionRes format.
        sizeText.setText(SizeFormatter.formatSize(scanner.getStartTime()));
        totalSizeText.setText(formatSize(scanner.getElapsedTime()));

        // The result goes to the adapter before the adapter is attached to the list, and refresh
        // runs last.
        adapter.setData(scanner.getResult());
        listView.setAdapter(adapter.getAdapter());
        adapter.refresh();
    }

    /**
     * Hides every view that the animations reveal and detaches the list adapter, so a new scan
     * starts from the plain state.
     */
    private void resetViews() {
        ViewTransformHelper.setVisibility(container, INVISIBLE);
        ViewTransformHelper.setVisibility(totalSizeText, INVISIBLE);
        ViewTransformHelper.setVisibility(progressView, INVISIBLE);
        ViewTransformHelper.setVisibility(currentItemText, INVISIBLE);
        ViewTransformHelper.setVisibility(operateButton, INVISIBLE);
        ViewTransformHelper.setVisibility(bigIcon, INVISIBLE);
        ViewTransformHelper.setVisibility(hintText, INVISIBLE);
        ViewTransformHelper.setVisibility(cleanButton, INVISIBLE);

        listView.setAdapter(null);
    }

    @Override
    public void onShowing(boolean preempt, PooledIntMap args) {
        Logger.debug("JW", "ScanView current state " + state);
        // Only states 0 and 2 start a scan, so an onShowing during a scan or on the result page
        // changes nothing.
        switch (state) {
            case 0:
            case 2: {
                resetViews();

                sizeText.setText(SizeFormatter.formatSize(0));
                totalSizeText.setText(formatSize(0));

                // The listener is attached between create and start, so events raised from the
                // start of the scan reach scanListener.
                scanner.create();
                scanner.addListener(scanListener);
                scanner.start();
                break;
            }
        }
    }

    @Override
    public void onHiding(boolean preempt, PooledIntMap args) {
        // If the scan already completed (1 or 3) the state becomes 5 so the animation's end shows
        // the result; otherwise it becomes 4 so progress events keep updating the texts.
        switch (state) {
            case 1:
            case 3: {
                playShowAnimation();
                switchState(5);
                break;
            }
            case 0:
            case 2: {
                playShowAnimation();
                switchState(4);
                break;
            }
        }
    }

    @Override
    public void onPrepareShow(boolean preempt, PooledIntMap args) {
        // Only in the scanning states 0, 2, 4 and 6 is the scan stopped and, when the config names
        // one, the cancel event tracked; states after completion skip both.
        switch (state) {
            case 0:
            case 2:
            case 4:
            case 6: {
                scanner.stop();

                if (config.cancelEventName != null) {
                    Statistics.trackEvent(config.cancelEventName);
                }
                break;
            }

        }
    }

    @Override
    public void onFinishShow(boolean preempt, PooledIntMap args) {
        int preState = state;
        // Clears the list and its data and detaches and releases the scanner; state 2 lets the
        // next onShowing create and start a fresh scan.
        listView.setAdapter(null);

        adapter.setData(null);

        scanner.removeListener(scanListener);
        scanner.release();
        state = 2;
    }

    /**
     * An inner class so onMeasure can read the outer config.
     */
    public class MemoryScanOperateButton extends OperateButton {

        public MemoryScanOperateButton(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            // The foreground image is 38% of the button, at 26% left and 27% top, or 24% and 30%
            // when showCheckBox is set; the ratios are set before super.onMeasure so measuring
            // uses them.
            float fs = 0.26f;
            float mb = 0.27f;
            if (MemoryScanView.this.config.showCheckBox) {
                fs = 0.24f;
                mb = 0.3f;
            }

            setForegroundSizeRatio(0.38f);
            setForegroundLeftMarginRatio(fs);
            setForegroundTopMarginRatio(mb);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Time of the last progress repaint; starting at 0 lets the first event through, and events at
     * 1000, 1030 and 1051 ms repaint only at 1000 and 1051.
     */
    long lastUpdateTime = 0;

    /**
     * Event 2 updates the running texts, 3 advances the state machine, and 21, 23 and 31 refresh
     * the result page; each acts only in the states listed under it.
     */
    private ObjectListener scanListener = new ObjectListener() {

        @Override
        public void onEvent(Object sender, int event, PooledIntMap args) {
            switch (event) {
                case 2: {
                    switch (state) {
                        case 4:
                        case 6: {
                            // throttle UI updates to one per 50 ms
                            long now = System.currentTimeMillis();
                            if (now - lastUpdateTime > 50) {
                                sizeText.setText(SizeFormatter.formatSize(scanner.getStartTime()));
                                // Key 1 of args carries the current item's text; when it is
                                // missing the previous text stays.
                                String item = PooledIntMap.getOrDefaultOf(args, 1, (String) null);
                                if (item != null) {
                                    currentItemText.setText(item);
                                }

                                lastUpdateTime = now;
                            }
                            break;
                        }
                    }
                    break;
                }
                case 3: {
                    Logger.debug("JW", "scan completed " + state);
                    // Completion before onHiding (0 or 2) is only recorded as 1 or 3; during the
                    // entry animation (4) it becomes 5 and the animation's end shows the result;
                    // after the animation (6) the result is shown here.
                    switch (state) {
                        case 0: {
                            switchState(0x1);
                            break;
                        }
                        case 2: {
                            switchState(0x3);
                            break;
                        }
                        case 4:
                            switchState(0x5);
                            break;
                        case 6: {
                            // The current item was revealed only when defaultChecked is set, so
                            // only then is it hidden again.
                            if (config.defaultChecked) {
                                ViewTransformHelper.setVisibility(currentItemText, INVISIBLE);
                            }
                            // Same decision as the entry animation's end callback in state 5.
                            if (scanner.getProgress() > 0) {
                                updateResult();
                                switchState(0x7);
                            } else {
                                Statistics.trackEvent(config.zeroEventName);
                                playResultAnimation();
                                switchState(0x8);
                            }
                            break;
                        }
                    }
                    break;
                }
                case 21: {
                    switch (state) {
                        case 8: {
                            // Only the total size text changes on this event.
                            totalSizeText.setText(formatSize(scanner.getElapsedTime()));
                            break;
                        }
                    }
                    break;
                }
                case 23:
                case 31: {
                    switch (state) {
                        case 8: {
                            // Both size texts are rewritten and the adapter is refreshed so the
                            // list matches the scanner's current result.
                            sizeText.setText(SizeFormatter.formatSize(scanner.getStartTime()));
                            totalSizeText.setText(formatSize(scanner.getElapsedTime()));
                            adapter.refresh();
                            break;
                        }
                    }
                    break;
                }
            }
        }
    };
}
