/*
 * Draws press feedback behind the children and delays clicks until that feedback settles.
 * handleTouch claims every event. On down it records the touch point and starts one of two effects
 * chosen by effectType; on up or cancel it starts the finishing animation and decides whether to
 * click. Animation listeners write the shared fields currentColor, circleRadius, leftRadius and
 * rightRadius and call invalidate, and onDraw reads those fields. A click from an in-bounds up is
 * either performed at once or stored in pendingClick and performed when the finishing radius
 * animation ends.
 */
package com.welnetra.ui.flux.util.compat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.welnetra.ui.flux.animation2.AnimationSet2;
import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.flux.animation2.TransitionListener;
import com.welnetra.ui.flux.animation2.ValueAnimation;
import com.welnetra.ui.units.Dimens;

public class FrameLayoutCompatTouchEffect extends FrameLayoutCompat {

    private float lastX;
    private float lastY;
    // 2: circle growing from the center; any other value: ripple from the touch point
    private int effectType = 1;
    private int highlightColor = 0xffc0dade;
    private int endColor = 0xffffffff;

    private AnimationSet2 pressAnimator;
    private AnimationSet2 releaseAnimator;
    private AnimationSet2 fadeAnimator;

    /**
     * Half the shorter side, set by computeCenterRadius; the centered circle grows up to this
     * value.
     */
    private int maxRadius = 0;
    /**
     * Touch-down point. onDraw centers the ripple here and splits the left and right halves at
     * this x.
     */
    private float downX;
    private float downY;
    int circleRadius = 0;
    /**
     * Set when an in-bounds up arrives while an animation is running; the finishing radius
     * animation performs the click and clears the flag.
     */
    boolean pendingClick;
    /**
     * Running growth of the centered circle; null once it ends.
     */
    AnimationSet2 exitAnimator;
    /**
     * Refers first to the press phase of the ripple and then to its hold phase; handleRelease
     * stops whichever one is running.
     */
    AnimationSet2 holdAnimator;
    /**
     * Distance from the touch point to the farthest corner on each side, set by computeRadii; the
     * hold and release animations grow the halves to these values.
     */
    private int radiusLeft = 0;
    private int radiusRight = 0;
    /**
     * Radii currently drawn for the left and right halves.
     */
    int leftRadius = 0;
    int rightRadius = 0;

    private Paint paint = new Paint();
    /**
     * Color currently drawn, which the animations step toward endColor.
     */
    int currentColor;

    /**
     * FrameLayout skips onDraw by default, so each constructor turns drawing on; otherwise the
     * effect would never appear.
     */
    public FrameLayoutCompatTouchEffect(Context context) {
        super(context);
        setWillNotDraw(false);
        initPaint();
    }

    public FrameLayoutCompatTouchEffect(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        initPaint();
    }

    public FrameLayoutCompatTouchEffect(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        initPaint();
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public void setHighlightColor(int color) {
        highlightColor = color;
    }

    public void setEndColor(int color) {
        endColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saves the full canvas state so that the clips made in the ripple case are undone by the
        // final restore.
        canvas.save(Canvas.ALL_SAVE_FLAG);

        paint.setAntiAlias(true);
        paint.setColor(currentColor);
        switch (effectType) {
            case 2:
                // Uses integer halves, so a 201-pixel width is centered at 100.
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius, paint);
                break;
            default:
                // Each half is clipped within the inherited clip. The left half [0, downX) and
                // right half [downX, width) are each drawn with their own radius. The last clip
                // covers full bounds before restore.
                canvas.save();
                canvas.clipRect(0, 0, downX, getHeight());
                canvas.drawCircle(downX, downY, leftRadius, paint);
                canvas.restore();
                canvas.save();
                canvas.clipRect(downX, 0, getWidth(), getHeight());
                canvas.drawCircle(downX, downY, rightRadius, paint);
                canvas.restore();
                canvas.clipRect(0, 0, getWidth(), getHeight());
                break;
        }

        canvas.restore();
    }

    private void initPaint() {
    }

    private void startPressAnimation() {
        currentColor = highlightColor;

        int h = getHeight();
        // Reaches to the farther of the top and bottom edges: with height 100 and touch y 30, maxY
        // is 70.
        int maxY = (h - downY) > downY ? (int) (h - downY) : (int) downY;
        holdAnimator = AnimationSet2.sequence(
                ValueAnimation.ofFloat()
                        .setFrom(0)
                        .setTo(maxY)
                        .setMode(2)
                        .addListener(new TransitionListener() {
                            @Override
                            public void onStep(Transition visual) {
                                // Both halves share one radius during the press phase, and
                                // invalidate runs only when the whole-pixel value changes.
                                int value = ((ValueAnimation) visual).getIntValue();
                                if (leftRadius != value) {
                                    leftRadius = value;
                                    rightRadius = value;
                                    invalidate();
                                }
                            }

                            @Override
                            public void onEnd(Transition animation, boolean canceled) {
                                holdAnimator = null;
                                // Only an uncanceled end moves on to the hold phase.
                                if (!canceled) {
                                    startHoldAnimation();
                                }
                            }
                        })
        ).setDuration(500).start();
    }

    /**
     * Start values are read when the set is built, so the hold phase continues from the color and
     * radii that the press phase reached.
     */
    final void startHoldAnimation() {
        holdAnimator = AnimationSet2.sequence(
                ValueAnimation.ofFloatDefault()
                        .setFrom(currentColor)
                        .setTo(endColor)
                        .addListener(new TransitionListener() {
                            @Override
                            public void onStep(Transition visual) {
                                int value = ((ValueAnimation) visual).getIntValue();
                                if (currentColor != value) {
                                    currentColor = value;
                                    invalidate();
                                }
                            }
                        }).setDuration(300),
                ValueAnimation.ofFloat()
                        .setFrom(leftRadius)
                        .setTo(radiusLeft)
                        .addListener(new TransitionListener() {
                            @Override
                            public void onStep(Transition visual) {
                                int value = ((ValueAnimation) visual).getIntValue();
                                if (leftRadius != value) {
                                    leftRadius = value;
                                    invalidate();
                                }
                            }

                            @Override
                            public void onEnd(Transition animation, boolean canceled) {
                                // Clearing this when the left radius finishes makes a later
                                // release take the branch of handleRelease that runs no animation.
                                holdAnimator = null;
                            }
                        }),
                ValueAnimation.ofFloat()
                        .setFrom(rightRadius)
                        .setTo(radiusRight)
                        .addListener(new TransitionListener() {
                            @Override
                            public void onStep(Transition visual) {
                                int value = ((ValueAnimation) visual).getIntValue();
                                if (rightRadius != value) {
                                    rightRadius = value;
                                    invalidate();
                                }
                            }
                        })
        ).setDuration(3000).start();
    }

    /**
     * Shorter counterpart of the hold phase, started on release; a stored click fires when the
     * left half reaches its final radius.
     */
    private void startReleaseAnimation() {
        releaseAnimator = AnimationSet2.sequence(
                ValueAnimation.ofFloatDefault()
                        .setFrom(currentColor)
                        .setTo(endColor)
                        .addListener(new TransitionListener() {
                            @Override
                            public void onStep(Transition visual) {
                                int value = ((ValueAnimation) visual).getIntValue();
                                if (currentColor != value) {
                                    currentColor = value;
                                    invalidate();
                                }
                            }
                        }).setDuration(80),
                ValueAnimation.ofFloat()
                        .setFrom(leftRadius)
                        .setTo(radiusLeft)
                        .setStep(Dimens.dpToPx(2.0F))
                        .addListener(new TransitionListener() {
                            @Override
                            public void onStep(Transition visual) {
                                int value = ((ValueAnimation) visual).getIntValue();
                                if (leftRadius != value) {
                                    leftRadius = value;
                                    invalidate();
                                }
                            }

                            @Override
                            public void onEnd(Transition transition, boolean canceled) {
                                if (pendingClick) {
                                    performClick();
                                    pendingClick = false;
                                }
                            }
                        }),
                ValueAnimation.ofFloat()
                        .setFrom(rightRadius)
                        .setTo(radiusRight)
                        .setStep(Dimens.dpToPx(2.0F))
                        .addListener(new TransitionListener() {
                            @Override
                            public void onStep(Transition visual) {
                                int value = ((ValueAnimation) visual).getIntValue();
                                if (rightRadius != value) {
                                    rightRadius = value;
                                    invalidate();
                                }
                            }
                        })
        ).setDuration(250).start();
    }

    /**
     * Restarts the centered circle from zero, in the highlight color, growing toward maxRadius.
     */
    private void startExitAnimation() {
        currentColor = highlightColor;
        circleRadius = 0;
        exitAnimator = AnimationSet2.sequence(
                ValueAnimation.ofFloat()
                        .setFrom(0)
                        .setTo(maxRadius)
                        .addListener(new TransitionListener() {
                            @Override
                            public void onStep(Transition visual) {
                                int value = ((ValueAnimation) visual).getIntValue();
                                if (circleRadius != value) {
                                    circleRadius = value;
                                    invalidate();
                                }
                            }

                            @Override
                            public void onEnd(Transition animation, boolean canceled) {
                                exitAnimator = null;
                            }
                        })
        ).setDuration(3000).start();
    }

    /**
     * Runs after release of the centered effect: it fades to endColor and grows the circle from
     * wherever it stopped to maxRadius, and a stored click fires at the end of the radius part.
     */
    private void startFadeAnimation() {
        fadeAnimator = AnimationSet2.sequence(
                ValueAnimation.ofFloatDefault()
                        .setFrom(currentColor)
                        .setTo(endColor)
                        .addListener(new TransitionListener() {
                            @Override
                            public void onStep(Transition visual) {
                                int value = ((ValueAnimation) visual).getIntValue();
                                if (currentColor != value) {
                                    currentColor = value;
                                    invalidate();
                                }
                            }
                        }).setDuration(80),
                ValueAnimation.ofFloat()
                        .setFrom(circleRadius)
                        .setTo(maxRadius)
                        .setStep(Dimens.dpToPx(2.0F))
                        .addListener(new TransitionListener() {
                            @Override
                            public void onStep(Transition visual) {
                                int value = ((ValueAnimation) visual).getIntValue();
                                if (circleRadius != value) {
                                    circleRadius = value;
                                    invalidate();
                                }
                            }

                            @Override
                            public void onEnd(Transition transition, boolean canceled) {
                                if (pendingClick) {
                                    performClick();
                                    pendingClick = false;
                                }
                            }
                        })
        ).setDuration(250).start();
    }

    /**
     * Uses the farther vertical edge for both sides and the horizontal distance to each side, in
     * long so that squaring cannot overflow int. Width 200, height 100 and touch (50, 30) give hy
     * 70, a left radius of sqrt(50²+70²) = 86 and a right radius of sqrt(150²+70²) = 165, both
     * truncated by the int cast.
     */
    private void computeRadii() {
        int w = getWidth();
        int h = getHeight();
        long x = (long) downX;
        long y = (long) downY;

        long left = x;
        long hy = (h - y) > y ? (h - y) : y;
        radiusLeft = (int) Math.sqrt(left * left + hy * hy);

        long right = w - x;
        radiusRight = (int) Math.sqrt(right * right + hy * hy);
    }

    /**
     * Width 200 and height 100 give halves of 100 and 50, so maxRadius is 50.
     */
    private void computeCenterRadius() {
        int r = getWidth() / 2;
        int h = getHeight() / 2;
        maxRadius = r > h ? h : r;
    }

    @Override
    public boolean handleTouch(MotionEvent ev) {
        int action = ev.getActionMasked();
        float x = ev.getX();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Stops the finishing animations left over from the previous gesture, so their
                // listeners stop writing the color and radii that the new effect sets.
                if (releaseAnimator != null) {
                    releaseAnimator.stop();
                    releaseAnimator = null;
                }
                if (fadeAnimator != null) {
                    fadeAnimator.stop();
                    fadeAnimator = null;
                }
                // Stored before the radii are computed, because computeRadii and the press
                // animation read it.
                downX = x;
                downY = y;

                switch (effectType) {
                    case 2:
                        computeCenterRadius();
                        startExitAnimation();
                        lastX = x;
                        lastY = y;
                        return true;
                    default:
                        computeRadii();
                        startPressAnimation();
                        lastX = x;
                        lastY = y;
                        return true;
                }
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // ACTION_CANCEL counts as canceled, so it never produces a click.
                final boolean canceled = (action != MotionEvent.ACTION_UP);
                switch (effectType) {
                    case 2:
                        handleCancel(x, y, canceled);
                        lastX = x;
                        lastY = y;
                        return true;
                    default:
                        handleRelease(x, y, canceled);
                        lastX = x;
                        lastY = y;
                        return true;
                }
        }

        // Moves and other actions only update the last position.
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * If the press or hold phase is still running, it is stopped, the release animation starts,
     * and an in-bounds up defers the click to that animation. If neither phase is running, the
     * hold phase has finished, the radii stay as they are, and an in-bounds up clicks at once.
     * Bounds are half-open, so with width 200, x 200 is outside.
     */
    private void handleRelease(float x, float y, boolean canceled) {
        boolean handlePendingClick;
        if (pressAnimator != null) {
            pressAnimator.stop();
            pressAnimator = null;
            handlePendingClick = true;
            startReleaseAnimation();
        } else if (holdAnimator != null) {
            holdAnimator.stop();
            holdAnimator = null;
            handlePendingClick = true;
            startReleaseAnimation();
        } else {
            handlePendingClick = false;
        }

        // Clears any click left over from an earlier gesture before deciding.
        pendingClick = false;
        if (!canceled && x >= 0 && x < getWidth() && y >= 0 && y < getHeight()) {
            if (handlePendingClick) {
                pendingClick = true;
                return;
            }

            performClick();
        }
    }

    /**
     * The fade always starts, even on cancel; only an in-bounds up stores a click for the fade to
     * perform.
     */
    private void handleCancel(float x, float y, boolean canceled) {
        if (exitAnimator != null) {
            exitAnimator.stop();
            exitAnimator = null;
        }

        startFadeAnimation();

        pendingClick = false;

        if (!canceled && x >= 0 && x < getWidth() && y >= 0 && y < getHeight()) {
            pendingClick = true;
        }
    }
}
