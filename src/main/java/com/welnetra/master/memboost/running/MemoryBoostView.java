/*
 * Shows a task's progress and then its total size as a full-screen scene: a progress ring, two
 * stacked icons, a status line, a size readout, a caption and two circle buttons, all coloured
 * from a CleanModeConfig. Scene show and hide callbacks, task events from the TaskHost and
 * animation end handlers all read and advance one integer state. Hide callbacks start the enter
 * animation, task events update the status line or move the state on, and state 7 means the result
 * animation has played or been scheduled, which turns on sharing. setController must be called
 * before the scene is shown, because onPrepareShow calls the controller directly.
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

import com.welnetra.base.MainThread;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.base.util.SizeFormatter;
import com.welnetra.master.main.FloatWidgetHandler;
import com.welnetra.master.main.controller.SceneFactory;
import com.welnetra.master.share.ShareHelper;
import com.welnetra.master.task.TaskHost;
import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.master.ui.page.SceneViewBase;
import com.welnetra.ui.drawable.shape.ArcShape;
import com.welnetra.ui.flux.animation.ViewTransformHelper;
import com.welnetra.ui.flux.animation2.AnimationSet2;
import com.welnetra.ui.flux.animation2.AnimatorSet;
import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.flux.animation2.TransitionListener;
import com.welnetra.ui.flux.animation2.ValueAnimation;
import com.welnetra.ui.flux.easing.DpUtils;
import com.welnetra.ui.resource.ResourceDelegate;
import com.welnetra.ui.units.Dimens;
import com.welnetra.ui.units.Layouts;
import com.welnetra.ui.vector.VectorDrawable;
import com.welnetra.ui.view.ProImageView;
import com.welnetra.ui.view.SectorProgressView;

import mobi.dlclean.boost.R;

public class MemoryBoostView extends SceneViewBase {

    SectorProgressView progressView;
    ProImageView topIcon;
    ProImageView bottomIcon;
    TextView statusText;
    TextView sizeText;
    TextView buttonText;
    CircleButton leftButton;
    CircleButton rightButton;
    private static final String TAG = MemoryBoostView.class.getSimpleName();
    private TaskHost controller;
    /**
     * Set from key 3 of the hide arguments; when it is true and the enter animation ends in state
     * 4, the result plays at once instead of loading data.
     */
    boolean needsRefresh;
    // phase of the show / animation flow
    int state = 0;
    /**
     * Supplies the colours, logo and caption resource; it is read only while the children are
     * built.
     */
    private CleanModeConfig viewData;

    public MemoryBoostView(final Context context, CleanModeConfig data) {
        super(context);
        // Binds a new LayoutConfig through InstanceCache before any child is created.
        InstanceCache.bindInstance(this, new LayoutConfig());
        this.viewData = data;
        initViews(context);
        bindListeners();
    }

    public void setController(TaskHost controller) {
        this.controller = controller;
    }

    private void initViews(Context context) {

        int mainTextColor = viewData.textColor;
        int mainColor = viewData.bgColor;

        this.setBackgroundColor(mainColor);

        progressView = new SectorProgressView(context);

        progressView.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP));
        progressView.setProgress(0);
        final ArcShape cfg = progressView.shape;
        // The ring is a 3 dp arc with round caps in the text colour, drawn without lines to the
        // centre and starting at zero progress.
        cfg.setStrokeWidth(Dimens.dpToPx(3));
        cfg.setStrokeColor(mainTextColor);
        cfg.setStrokeCap(Paint.Cap.ROUND);
        cfg.setUseCenter(false);
        final ResourceDelegate themeSingleton = InstanceCache.getInstance(ThemeSingleton.class);


        topIcon = new ProImageView(context);
        topIcon.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP));
        // Each theme drawable used here must be a VectorDrawable, or the cast throws.
        topIcon.setImage(((VectorDrawable)themeSingleton.getDrawable(viewData.logoRes)).setTintColor(mainTextColor));

        bottomIcon = new ProImageView(context);
        bottomIcon.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP));
        bottomIcon.setImage(((VectorDrawable)themeSingleton.getDrawable(R.drawable.ui_clean_end_success_icon)).setTintColor(mainTextColor));

        statusText = new TextView(context);
        statusText.setTextColor(viewData.maxCount);
        statusText.setSingleLine();
        statusText.setGravity(Gravity.CENTER);
        statusText.setEllipsize(TextUtils.TruncateAt.END);
        statusText.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP));

        sizeText = new TextView(context);
        sizeText.setTextColor(mainTextColor);
        sizeText.setText("456.6M");
        sizeText.setSingleLine();
        sizeText.setGravity(Gravity.CENTER);
        sizeText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        sizeText.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP));


        buttonText = new TextView(context);
        buttonText.setText(getResources().getString(viewData.doneTitleRes));
        buttonText.setTextColor(mainTextColor);
        buttonText.setSingleLine();
        buttonText.setGravity(Gravity.CENTER);
        buttonText.setTypeface(Typeface.DEFAULT_BOLD);
        buttonText.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP));


        leftButton = new CircleButton(context);
        leftButton.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP));
        leftButton.setColor(mainTextColor);
        leftButton.setIcon(R.drawable.ui_clean_end_back_icon,mainColor);

        // Unlike the left button, the right one gets only its fill colour here and no icon.
        rightButton = new CircleButton(context);
        rightButton.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.START | Gravity.TOP));
        rightButton.setColor(mainTextColor);

        // Add order sets drawing order: the ring is drawn under both icons, and the buttons are
        // drawn last.
        addView(progressView);
        addView(topIcon);
        addView(bottomIcon);
        addView(statusText);
        addView(sizeText);
        addView(buttonText);
        addView(leftButton);
        addView(rightButton);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        Layouts.setSizeAndMargins(this, width, height);
        // The ring side is 28% of the height, capped at 38% of the width. For 1080×1920,
        // 0.28×1920≈538 is more than 0.38×1080≈410, so the side is about 410 px and a left margin
        // of (1080−410)/2=335 centres it.
        int size = Dimens.scaleRounded(height, 0.28f);
        int endSize = Dimens.scaleRounded(width, 0.38f);
        if (size > endSize)
            size = endSize;

        int leftMargins = (width - size) / 2;
        // The top offset uses the uncapped 28% of the height (about 538 px in the example) even
        // when the side was capped.
        int topMargins = Dimens.scaleRounded(height, 0.28f);

        int iconPadding = Dimens.scaleRounded(size, 0.22f);
        // The ring and both icons share one box, so they sit on top of each other; the 22% padding
        // (about 90 px for a 410 px side) keeps each icon inside the ring.
        Layouts.setSizeAndMargins(progressView, size, size, leftMargins, topMargins);
        topIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        Layouts.setSizeAndMargins(topIcon, size, size, leftMargins, topMargins);
        bottomIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        Layouts.setSizeAndMargins(bottomIcon, size, size, leftMargins, topMargins);

        // The status line sits 1.2 ring sides below the ring's top, is 80% of the width and
        // centred, and uses text 2% of the height.
        int endTextSize = Dimens.scaleRounded(height, 0.02f);
        int endTextLineHeight = Dimens.scaleRounded(endTextSize, 1.3f);
        int endTextWidth = Dimens.scaleRounded(width, 0.8f);
        int endTextTopMargins = topMargins + Dimens.scaleRounded(size, 1.2f);
        int endTextLeftMargins = (width - endTextWidth) / 2;

        // The size readout uses text 30% of the ring side and starts 1.05 sides below the ring's
        // top; the caption uses 35% of that text size and sits 1.05 readout line heights lower.
        int endSizeTextSize = Dimens.scaleRounded(size, 0.3f);
        int endSizeTextLineHeight = Dimens.scaleRounded(endSizeTextSize, 1.26f);
        int endSizeTextTopMargins = topMargins + Dimens.scaleRounded(size, 1.05f);

        int endButtonTextSize = Dimens.scaleRounded(endSizeTextSize, 0.35f);
        int endButtonTextLineHeight = Dimens.scaleRounded(endButtonTextSize, 1.26f);
        int endButtonTextTopMargins = endSizeTextTopMargins + Dimens.scaleRounded(endSizeTextLineHeight, 1.05f);


        Layouts.setTextSizeAndMargins(statusText, endTextSize, endTextWidth, endTextLineHeight, endTextLeftMargins, endTextTopMargins);
        Layouts.setTextSizeAndMargins(sizeText, endSizeTextSize, width, endSizeTextLineHeight, 0, endSizeTextTopMargins);
        Layouts.setTextSizeAndMargins(buttonText, endButtonTextSize, width, endButtonTextLineHeight, 0, endButtonTextTopMargins);

        // Buttons are 42% of the ring side (about 172 px) and sit at 75% of the height. The left
        // one starts half a button left of centre and the right one 0.58 of a button right of
        // centre, which leaves a gap of about 0.08 of a button (about 14 px) between them.
        int backIconSize = Dimens.scaleRounded(size, 0.42f);
        int backIconTopMargins = Dimens.scaleRounded(height, 0.75f);
        int leftBackIconLeftMargins = width / 2 - Dimens.scaleRounded(backIconSize, 0.5f);
        int rightBackIconLeftMargins = width / 2 + Dimens.scaleRounded(backIconSize, 0.58f);

        Layouts.setSizeAndMargins(leftButton, backIconSize, backIconSize, leftBackIconLeftMargins, backIconTopMargins);
        Layouts.setSizeAndMargins(rightButton, backIconSize, backIconSize, rightBackIconLeftMargins, backIconTopMargins);


        // All children are sized before super.onMeasure, so the frame measures them with these
        // values.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Transitions: the hide callback takes 0 or 2 to 4, and 1 or 3 to 5. Task event 13 takes 0→1,
     * 2→3, 4→5 and 6→7. The end of the enter animation takes 1, 3 or 5 to 7, and 4 to either 7 or
     * 6. An orderly finished show sets 2 from any state.
     */
    private void setState(int newState) {
        state = newState;
    }

    private void playEnterAnimation() {

        // The top icon's fade makes it and the status line visible; the following 267-duration
        // constant step shows the ring and starts its loading animation on its updates.
        AnimationSet2.sequence(
                AnimatorSet.createFor(6, topIcon).setTarget(0).setFallback(1).setOrder(333).setInterpolator(DpUtils.fadeInCurve()).addListener(new TransitionListener() {
                    @Override
                    public void onStart(Transition transition) {
                        ViewTransformHelper.setVisibility(topIcon, View.VISIBLE);
                        ViewTransformHelper.setVisibility(statusText, View.VISIBLE);
                    }

                    @Override
                    public void onEnd(Transition transition, boolean isReverse) {


                        // This reads state when the fade ends, and onHiding sets it to 4 or 5
                        // right after starting this animation.
                        switch (state) {
                            case 1:
                            case 3:
                            case 5:
                                // Every path to 1, 3 or 5 passes through task event 13, so the
                                // result is scheduled 300 ms later, while state becomes 7 at once,
                                // before the result animation runs.
                                MainThread.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        playResultAnimation();
                                    }
                                },300);
                                setState(7);

                                break;
                            case 4:

                                // With needsRefresh set, the result plays at once; otherwise
                                // loadData attaches the task listener, and state 6 waits for event
                                // 13 to play the result.
                                if (needsRefresh) {
                                    playResultAnimation();
                                    setState(7);
                                } else {
                                    loadData();
                                    setState(6);
                                }
                                break;
                        }

                    }
                }),

                ValueAnimation.ofConstant(0).setDuration(267).addListener(new TransitionListener() {
                    @Override
                    public void onUpdate(Transition transition) {
                        ViewTransformHelper.setVisibility(progressView, View.VISIBLE);
                        progressView.startLoading();
                    }
                })

        ).reverse2();
    }

    final void playResultAnimation() {

         // The readout is filled from the controller's total before any result view is made
         // visible.
         sizeText.setText(SizeFormatter.formatSize(controller.getTotal()));
        // The top icon fades out while its start handler shows the result views, hides the status
        // line and drives the ring to full progress. Entries for the bottom icon, the readout, the
        // caption and both buttons follow, and the last three use getHeight() read once when this
        // method runs.
        AnimationSet2.sequence(AnimatorSet.createFor(6, topIcon).setTarget(1).setFallback(0).setOrder(233).setInterpolator(DpUtils.fadeOutCurve()).addListener(new TransitionListener() {
            @Override
            public void onStart(Transition transition) {
                ViewTransformHelper.setVisibility(bottomIcon, View.VISIBLE);
                ViewTransformHelper.setVisibility(sizeText, View.VISIBLE);
                ViewTransformHelper.setVisibility(buttonText, View.VISIBLE);
                ViewTransformHelper.setVisibility(leftButton, View.VISIBLE);
                ViewTransformHelper.setVisibility(rightButton, View.VISIBLE);

                ViewTransformHelper.setVisibility(statusText, View.INVISIBLE);

                progressView.animateTo(1f).start();

            }

            @Override
            public void onEnd(Transition transition, boolean isReverse) {

                // The top icon is hidden only after its fade ends, so it stays visible while the
                // bottom icon appears.
                ViewTransformHelper.setVisibility(topIcon, View.INVISIBLE);

            }
        }), AnimatorSet.createFor(6, bottomIcon).setTarget(0).setFallback(1).setOrder(533).setStride(233).setInterpolator(DpUtils.popCurve(1, 4)), AnimatorSet.createFor(2, sizeText).setTarget(getHeight()).setOrder(800).setStride(267).setInterpolator(DpUtils.slideCurve(8)), AnimatorSet.createFor(2, buttonText).setTarget(getHeight()).setOrder(800).setStride(327).setInterpolator(DpUtils.slideCurve(8)), AnimatorSet.createFor(2, leftButton, rightButton).setTarget(getHeight()).setOrder(800).setStride(387).setInterpolator(DpUtils.slideCurve(8))).reverse2();
    }

    private void bindListeners() {


        // The left button leads back; the right button shares, but only once state is 7.
        leftButton.setOnClickListener(leftClickListener);
        rightButton.setOnClickListener(shareClickListener);


    }

    /**
     * Makes every child invisible; the enter and result animations make them visible again.
     */
    private void hideViews() {
        ViewTransformHelper.setVisibility(progressView, View.INVISIBLE);
        ViewTransformHelper.setVisibility(topIcon, View.INVISIBLE);
        ViewTransformHelper.setVisibility(bottomIcon, View.INVISIBLE);
        ViewTransformHelper.setVisibility(statusText, View.INVISIBLE);
        ViewTransformHelper.setVisibility(sizeText, View.INVISIBLE);
        ViewTransformHelper.setVisibility(buttonText, View.INVISIBLE);
        ViewTransformHelper.setVisibility(leftButton, View.INVISIBLE);
        ViewTransformHelper.setVisibility(rightButton, View.INVISIBLE);
    }


    private View.OnClickListener leftClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if(!InstanceCache.getInstance(FloatWidgetHandler.class).performPending())
            {
                InstanceCache.getInstance(SceneFactory.class).pop();
            }


        }
    };



    private View.OnClickListener shareClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {


            switch (state)
            {
                case 7:
                    final Resources resources = getResources();
                    String shareContent = resources.getString(R.string.clean_end_share_content,"");
                    String shareTitle = resources.getString(R.string.clean_end_share_title);


                    ShareHelper.shareToFacebook(getContext(), shareTitle, shareContent, MemoryBoostView.this);

                    break;
            }

        }
    };


    final void loadData() {
        // Attaches the task listener, which onFinishShow detaches again, and then pauses the
        // controller.
        controller.addListener(eventCallback);
        controller.pause();
    }

    private ObjectListener eventCallback = new ObjectListener() {
        @Override
        public void onEvent(Object sender, int what, PooledIntMap data) {
            String path;
            switch (what) {
                // Event 12 carries a string under key 2. It updates the status line only in states
                // 4 and 6, and a null value leaves the text as it was.
                case 12:
                    switch (state) {
                        case 4:
                        case 6: {
                            path = PooledIntMap.getOrDefaultOf(data, 2, (String) null);
                            if(path != null)
                            {
                                statusText.setText(path);
                            }
                        }
                        break;
                    }
                    break;
                // Event 13 moves states 0, 2 and 4 forward by one; in state 6 it plays the result
                // and moves to 7, and every other state ignores it.
                case 13:
                    switch (state) {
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
                            playResultAnimation();
                            setState(7);
                            break;
                    }
                    break;

            }
        }
    };

    /**
     * Only an unordered show in state 0 or 2 hides all children; an ordered show changes nothing
     * here.
     */
    @Override
    public void onShowing(boolean orderly, PooledIntMap arg2) {
        if (!orderly) {
            switch (state) {
                case 0:
                case 2:
                    hideViews();
                    break;
            }
        }



    }

    @Override
    public void onHiding(boolean orderly, PooledIntMap arg2) {

        // Key 3 falls back to false; the value is kept for the end handler of the enter animation.
        Boolean b = PooledIntMap.getOrDefaultOf(arg2,3,false);
        needsRefresh = b;
        switch (state) {
            case 0:
            case 2:
            // States 0 and 2 move to 4, so the end of the enter animation chooses between showing
            // the result and loading data.
            InstanceCache.getInstance(SceneFactory.class).popBy(1);

            playEnterAnimation();
            setState(4);
            break;
            // States 1 and 3 move to 5, so the result is scheduled when the enter animation ends.
            case 1:
            case 3:

            InstanceCache.getInstance(SceneFactory.class).popBy(1);


            playEnterAnimation();
            setState(5);
            break;
        }
    }

    @Override
    public void onPrepareShow(boolean arg0, PooledIntMap arg1) {

        // The controller resumes only in the even states 0, 2, 4 and 6; odd states and state 7
        // leave it as it is.
        switch (state) {
            case 0:
            case 2:
            case 4:
            case 6: {
                controller.resume();
                break;
            }
        }

    }

    @Override
    public void onFinishShow(boolean orderly, PooledIntMap arg1) {

        // An orderly finish detaches the task listener and resets to state 2, whatever the current
        // state was.
        if (orderly) {
            int previousState = state;
            controller.removeListener(eventCallback);
            setState(2);
        }



    }

}
