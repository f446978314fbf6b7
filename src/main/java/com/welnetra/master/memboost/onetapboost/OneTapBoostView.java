/*
 * Full-screen rocket animation view. It inflates clear_activity hidden, waits for its first
 * layout, plays a fixed sequence of transitions on the rocket, smoke and fire images, and reports
 * the end to an AnimationStopListener. Two conditions must hold before it plays: start() must have
 * been called and the first global layout must have happened. start() and handleAttached each
 * check for the other. The animator is built once and replayed with startOnce.
 */
package com.welnetra.master.memboost.onetapboost;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnetra.base.Asserts;
import com.welnetra.base.Logger;
import com.welnetra.ui.flux.animation.ViewTransformHelper;
import com.welnetra.ui.flux.animation2.AnimationSet2;
import com.welnetra.ui.flux.animation2.AnimatorSet;
import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.flux.animation2.TransitionListener;
import com.welnetra.ui.flux.easing.DpUtils;

import mobi.dlclean.boost.R;

public class OneTapBoostView extends FrameLayout {

    private static final String TAG = OneTapBoostView.class.getSimpleName();

    /**
     * IDLE means no play has been requested. START means start() was called but the layout is not
     * done. ANIMATING means the sequence is playing.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_ANIMATING = 1;
    private static final int STATE_START = 2;

    private Context context;
    private View rootLayout;
    ImageView smokeImage;
    private ImageView fireImage;
    LinearLayout rocketLayout;
    private AnimationSet2 animator;
    private int state = STATE_IDLE;

    AnimationStopListener listener;

    /**
     * Posted rather than called at the animation end. It always reports false to the listener,
     * whatever the canceled flag was.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onAnimationStop(false);
            }
        }
    };

    public OneTapBoostView(Context context) {
        super(context);
        this.context = context;
        initViews();
        waitForLayout();
    }

    public void start() {
        // A call in START state is ignored. A call while animating fails the state assertion.
        switch (state) {
            case STATE_IDLE:
                state = STATE_START;
                startAnimationIfReady();
                break;
            case STATE_ANIMATING:
                Asserts.checkStateWithMessage(false, "state eror: STATE_ANIMATING");
                break;
        }
    }

    /**
     * Set by handleAttached after the first layout and never reset in this class.
     */
    private boolean attached = false;

    private void startAnimationIfReady() {
        if (attached) {
            state = STATE_ANIMATING;
            startAnimation();
        }
    }

    private void initViews() {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater layoutInflater;
        layoutInflater = (LayoutInflater) context.getSystemService(infService);
        layoutInflater.inflate(R.layout.clear_activity, this);
        rootLayout = findViewById(R.id.root_layout);
        smokeImage = (ImageView) this.findViewById(R.id.smoke_imageview);
        fireImage = (ImageView) this.findViewById(R.id.fire_imageview);
        rocketLayout = (LinearLayout) this.findViewById(R.id.rocket_layout);
        // The root stays invisible until startAnimation, so nothing shows before the sequence
        // begins.
        ViewTransformHelper.setVisibility(rootLayout, View.INVISIBLE);
    }

    private void waitForLayout() {
        rocketLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        handleAttached();
                        // The listener removes itself on its first call, so handleAttached runs
                        // once. removeGlobalOnLayoutListener is the deprecated name, hence the
                        // suppression.
                        rocketLayout.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);

                    }
                });

    }

    private void startAnimation() {

        ViewTransformHelper.setVisibility(rootLayout, View.VISIBLE);
        ViewTransformHelper.setVisibility(rocketLayout, View.VISIBLE);
        ViewTransformHelper.setVisibility(smokeImage, View.VISIBLE);

        // Built on the first play only. It reads rootLayout.getHeight(), which is 0 before the
        // first layout, so the build must not happen earlier.
        if (animator == null) {

            // Four sets run in sequence: rocket, smoke, fire, then smoke again, whose end hides
            // the smoke image. The numeric arguments go to AnimatorSet as they stand.
            animator = AnimationSet2
                    .sequence(
                            AnimatorSet
                                    .createFor(2,
                                            rocketLayout)
                                    .setTarget(0)
                                    .setFallback(-rootLayout.getHeight())
                                    .setTarget(DpUtils.of(1.0F)).setDuration(2),
                            AnimatorSet
                                    .createFor(13,
                                            smokeImage).setStride(100)
                                    .setOrder(200).setTarget(0f)
                                    .setFallback(1f)
                                    .setTarget(DpUtils.of(2.5f)),
                            AnimatorSet
                                    .createFor(6, fireImage)
                                    .setStride(600).setOrder(800)
                                    .setTarget(1f).setFallback(1.2f),
                            AnimatorSet
                                    .createFor(13,
                                            smokeImage).setStride(600)
                                    .setOrder(800).setTarget(1f)
                                    .setFallback(0f).setTarget(DpUtils.of(1.0F))
                                    .addListener(new TransitionListener() {

                                        @Override
                                        public void onEnd(
                                                Transition transaction,
                                                boolean canceled) {

                                            ViewTransformHelper.setVisibility(smokeImage, View.GONE);


                                        }
                                    })).setStride(2000)
                    .addListener(new TransitionListener() {

                        // The end of the whole sequence, canceled or not, goes to onAnimationStop.
                        @Override
                        public void onEnd(Transition transaction,
                                          boolean canceled) {
                            onAnimationStop(canceled);
                        }
                    });

        }

        animator.startOnce();
    }

    final void onAnimationStop(boolean canceled) {
        // The rocket is hidden first, in every state.
        ViewTransformHelper.setVisibility(rocketLayout, GONE);

        switch (state) {
            case STATE_IDLE:
                Asserts.checkStateWithMessage(false, "error state: STATE_IDLE");
                break;
            case STATE_ANIMATING:
                // The state goes back to IDLE so start() can run again. post defers the listener
                // call to a later pass of the view's message queue, after this callback returns.
                state = STATE_IDLE;
                post(hideRunnable);
                break;
        }
    }

    /**
     * Runs from the one-shot layout listener. If start() came earlier, the state is START and the
     * animation begins now. Otherwise the next start() sees attached and begins at once.
     */
    protected void handleAttached() {
        super.onAttachedToWindow();
        attached = true;
        Logger.debug(TAG, "onAttach: height: " + rootLayout.getHeight());

        switch (state) {
            case STATE_START:
                startAnimationIfReady();
                break;
        }
    }

    public void setListener(AnimationStopListener listener) {
        this.listener = listener;
    }
}
