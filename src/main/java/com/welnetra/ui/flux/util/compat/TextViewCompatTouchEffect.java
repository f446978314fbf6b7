/*
 * Draws an animated press highlight behind a TextViewCompat's text and fires the click itself.
 * handleTouch records the DOWN point and, by effectType, starts either a centered circle that
 * grows toward maxRadius or a circle split at the touch point whose halves grow and then stretch
 * toward the left and right corner radii. UP or CANCEL stops the growing animation and starts a
 * release animation that moves currentColor toward highlightColor. Every listener writes the
 * shared radius and color fields and calls invalidate, and onDraw paints from those fields before
 * the text. Because handleTouch always returns true, clicks come only from the performClick calls
 * here.
 */
package com.welnetra.ui.flux.util.compat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.flux.animation2.TransitionListener;
import com.welnetra.ui.flux.animation2.AnimationSet2;
import com.welnetra.ui.flux.animation2.ValueAnimation;
import com.welnetra.ui.units.Dimens;

public class TextViewCompatTouchEffect extends TextViewCompat {

    private AnimationSet2 downTween;
    private AnimationSet2 releaseTween;
    /**
     * Release animation of the split-circle mode; the next DOWN stops it before the press
     * animation starts.
     */
    private AnimationSet2 settleTween;
    /**
     * Touch point of the last DOWN; the split circle is centered here and downX is the boundary
     * between its two clipped halves.
     */
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;

    /**
     * Fill color for both modes, reset to baseColor on each DOWN and moved toward highlightColor
     * by the color transitions.
     */
    int currentColor;
    // 2, 3 and 4 draw a centered circle; any other value draws a split circle around the touch point.
    private int effectType = 1;
    private int baseColor = 0xFFC0DADE;
    private int highlightColor = 0xFFFFFFFF;

    /**
     * Radius target for the centered circle, recomputed by computeMaxRadius on each DOWN; zero
     * until the first touch.
     */
    private int maxRadius = 0;
    int radius = 0;

    /**
     * Targets for the split-circle halves, recomputed on each DOWN by computeCornerRadii.
     */
    private int leftCornerRadius = 0;
    private int rightCornerRadius = 0;
    /**
     * Current radii of the two halves; they start equal during the press animation and diverge
     * once the expand or release animation runs.
     */
    int leftRadius = 0;
    int rightRadius = 0;

    private Paint paint = new Paint();
    /**
     * Set when the click must wait for the release animation; every UP or CANCEL clears it before
     * possibly setting it again.
     */
    boolean clickPending;
    /**
     * Press-phase animation of the split circle, also reused by the expand effect; finishRipple
     * stops it if it is still running on release.
     */
    AnimationSet2 growTween;
    /**
     * Growth animation of the centered circle; finishFade stops it on release.
     */
    AnimationSet2 shrinkTween;

    public TextViewCompatTouchEffect(Context context) {
        super(context);
        // Makes sure onDraw is called so the effect circles get painted.
        setWillNotDraw(false);
        init();
    }

    public TextViewCompatTouchEffect(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        init();
    }

    public TextViewCompatTouchEffect(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        init();
    }

    /**
     * Takes effect on the next DOWN, which picks the mode and computes its radii; changing it
     * mid-gesture makes UP use the other finishing path, because handleTouch switches on
     * effectType again.
     */
    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public void setBaseColor(int baseColor) {
        this.baseColor = baseColor;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outer save and restore undo the clip set at the end of the split branch before the
        // text is drawn.
        canvas.save();

        paint.setAntiAlias(true);
        paint.setColor(currentColor);

        switch (effectType) {
            case 2:
            case 3:
            case 4:
                // Integer division places the center, so a 201-pixel-wide view puts it at x = 100.
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
                break;

            default:
                // Each half is clipped inside its own save and restore, so the left half ends at
                // downX, the right half starts there, and the last call keeps the clip within the
                // whole view.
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

        // Text is drawn last, on top of the effect.
        super.onDraw(canvas);
    }

    private void init() {
    }

    /**
     * Grows both halves together from 0 to the larger vertical distance from the touch point to
     * the top or bottom edge over 500 ms; for a 100-pixel-high view touched at y = 30, the target
     * is 70.
     */
    private void startPressEffect() {
        if (settleTween != null) {
            settleTween.stop();
            settleTween = null;
        }
        currentColor = baseColor;
        int h = getHeight();
        int maxDy = h - downY > downY ? (int) (h - downY) : (int) downY;
        growTween = AnimationSet2.sequence(new Transition[]{ValueAnimation.ofFloat().setFrom(0).setTo(maxDy).setMode(2).addListener(new TransitionListener() {
            @Override
            public void onStep(Transition t) {
                // Invalidates only when the integer radius changes, so frames that produce the
                // same whole-pixel value cause no redraw.
                int radius = ((ValueAnimation) t).getIntValue();
                if (leftRadius != radius) {
                    leftRadius = rightRadius = radius;
                    invalidate();
                }
            }

            @Override
            public void onEnd(Transition t, boolean forward) {
                growTween = null;
                // When the listener reports an end that is not forward, the expand effect starts
                // from the current radii.
                if (!forward) {
                    startExpandEffect();
                }
            }
        })}).setDuration(500).start();
    }

    /**
     * Moves the color toward highlightColor over 300 ms and each half's radius toward its corner
     * radius, and stores the set in growTween so finishRipple can still stop it.
     */
    final void startExpandEffect() {
        growTween = AnimationSet2.sequence(new Transition[]{ValueAnimation.ofFloatDefault().setFrom(currentColor).setTo(highlightColor).addListener(new TransitionListener() {
            @Override
            public void onStep(Transition t) {
                int color = ((ValueAnimation) t).getIntValue();
                if (currentColor != color) {
                    currentColor = color;
                    invalidate();
                }
            }
        }).setDuration(300), ValueAnimation.ofFloat().setFrom(leftRadius).setTo(leftCornerRadius).addListener(new TransitionListener() {
            @Override
            public void onStep(Transition t) {
                int radius = ((ValueAnimation) t).getIntValue();
                if (leftRadius != radius) {
                    leftRadius = radius;
                    invalidate();
                }
            }

            @Override
            public void onEnd(Transition t, boolean forward) {
                // Only the left-radius transition clears growTween when it ends.
                growTween = null;
            }
        }), ValueAnimation.ofFloat().setFrom(rightRadius).setTo(rightCornerRadius).addListener(new TransitionListener() {
            @Override
            public void onStep(Transition t) {
                int radius = ((ValueAnimation) t).getIntValue();
                if (rightRadius != radius) {
                    rightRadius = radius;
                    invalidate();
                }
            }
        })}).setDuration(3000).start();
    }

    /**
     * Moves the color toward highlightColor in 80 ms and both halves toward their corner radii in
     * 2 dp steps; the left half's end performs a deferred click, and settleTween lets the next
     * DOWN stop it.
     */
    private void startReleaseEffect() {
        settleTween = AnimationSet2.sequence(new Transition[]{ValueAnimation.ofFloatDefault().setFrom(currentColor).setTo(highlightColor).addListener(new TransitionListener() {
            @Override
            public void onStep(Transition transition) {
                int color = ((ValueAnimation) transition).getIntValue();
                if (currentColor != color) {
                    currentColor = color;
                    invalidate();
                }
            }
        }).setDuration(80), ValueAnimation.ofFloat().setFrom(leftRadius).setTo(leftCornerRadius).setStep(Dimens.dpToPx(2.0F)).addListener(new TransitionListener() {
                    @Override
                    public void onStep(Transition t) {
                        int radius = ((ValueAnimation) t).getIntValue();
                        if (leftRadius != radius) {
                            leftRadius = radius;
                            invalidate();
                        }
                    }

                    @Override
                    public void onEnd(Transition t, boolean forward) {
                        // Fires the click that finishRipple deferred because the press animation
                        // was still running, then clears the flag so it fires once.
                        if (clickPending) {
                            performClick();
                            clickPending = false;
                        }
                    }
                }), ValueAnimation.ofFloat().setFrom(rightRadius).setTo(rightCornerRadius).setStep(Dimens.dpToPx(2.0F)).addListener(new TransitionListener() {
                    @Override
                    public void onStep(Transition t) {
                        int radius = ((ValueAnimation) t).getIntValue();
                        if (rightRadius != radius) {
                            rightRadius = radius;
                            invalidate();
                        }
                    }
                })}).setDuration(250).start();
    }

    /**
     * Grows the centered circle from 0 to maxRadius over 3000 ms, starting from baseColor; a
     * release animation still running from the previous touch is stopped first.
     */
    private void startFadeOutEffect() {
        if (releaseTween != null) {
            releaseTween.stop();
            releaseTween = null;
        }
        currentColor = baseColor;
        radius = 0;
        shrinkTween = AnimationSet2.sequence(new Transition[]{ValueAnimation.ofFloat().setFrom(0).setTo(maxRadius).addListener(new TransitionListener() {
            @Override
            public void onStep(Transition t) {
                int radius = ((ValueAnimation) t).getIntValue();
                if (TextViewCompatTouchEffect.this.radius != radius) {
                    TextViewCompatTouchEffect.this.radius = radius;
                    invalidate();
                }
            }

            @Override
            public void onEnd(Transition t, boolean forward) {
                shrinkTween = null;
            }
        })}).setDuration(3000).start();
    }

    /**
     * Continues the centered circle from its current radius to maxRadius in 2 dp steps while the
     * color moves toward highlightColor; releaseTween lets the next DOWN stop it.
     */
    private void startReleaseFadeEffect() {
        releaseTween = AnimationSet2.sequence(new Transition[]{ValueAnimation.ofFloatDefault().setFrom(currentColor).setTo(highlightColor).addListener(new TransitionListener() {
            @Override
            public void onStep(Transition transition) {
                int color = ((ValueAnimation) transition).getIntValue();
                if (currentColor != color) {
                    currentColor = color;
                    invalidate();
                }
            }
        }).setDuration(80), ValueAnimation.ofFloat().setFrom(radius).setTo(maxRadius).setStep(Dimens.dpToPx(2.0F)).addListener(new TransitionListener() {
                    @Override
                    public void onStep(Transition t) {
                        int radius = ((ValueAnimation) t).getIntValue();
                        if (TextViewCompatTouchEffect.this.radius != radius) {
                            TextViewCompatTouchEffect.this.radius = radius;
                            invalidate();
                        }
                    }

                    @Override
                    public void onEnd(Transition t, boolean forward) {
                        if (clickPending) {
                            performClick();
                            clickPending = false;
                        }
                    }
                })}).setDuration(250).start();
    }

    /**
     * Each target is the distance from the touch point to the farther of the top and bottom
     * corners on that side. For a 200 by 100 view touched at (50, 30): dy = 70, left = sqrt(50*50
     * + 70*70) ≈ 86, right = sqrt(150*150 + 70*70) ≈ 165.
     */
    private void computeCornerRadii() {
        int w = getWidth();
        int h = getHeight();
        // Coordinates are truncated to whole pixels and widened to long before squaring.
        long x = (long) downX;
        long y = (long) downY;
        long dx1 = w - x;
        long dx2 = x;
        long dy = h - y > y ? h - y : y;
        leftCornerRadius = (int) Math.sqrt(dx2 * dx2 + dy * dy);
        rightCornerRadius = (int) Math.sqrt(dx1 * dx1 + dy * dy);
    }

    /**
     * Works on half the width and height: type 2 fits the smaller half, type 4 the larger, and
     * other types the larger half minus a quarter of the difference. For 200 by 100 the halves are
     * 100 and 50, giving 50, 100 or 100 - 12 = 88.
     */
    private void computeMaxRadius() {
        int w = getWidth() / 2;
        int h = getHeight() / 2;
        switch (effectType) {
            case 2:
                maxRadius = w > h ? h : w;
                break;
            case 4:
                maxRadius = w > h ? w : h;
                break;
            default:
                int diff = w > h ? w - h : h - w;
                maxRadius = w > h ? w - (diff >> 2) : h - (diff >> 2);
                break;
        }
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                switch (effectType) {
                    case 2:
                    case 3:
                    case 4:
                        computeMaxRadius();
                        startFadeOutEffect();
                        break;
                    default:
                        computeCornerRadii();
                        startPressEffect();
                        break;
                }
                break;
            // MOVE changes nothing, so dragging does not alter the effect; only the UP position
            // decides the click.
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL still runs the release animation but never clicks.
                boolean cancelled = event.getActionMasked() != MotionEvent.ACTION_UP;

                switch (effectType) {
                    case 2:
                    case 3:
                    case 4:
                        finishFade(x, y, cancelled);
                        break;
                    default:
                        finishRipple(x, y, cancelled);
                        break;
                }
                break;
        }
        lastX = x;
        lastY = y;
        // Always consuming keeps the rest of the gesture coming here, and TextViewCompat then
        // skips TextView's own handling.
        return true;
    }

    /**
     * If the press or expand animation is still running, it is replaced by the release animation
     * and the click waits for that animation's left half to finish; if it has already ended, no
     * release animation starts and the click happens at once.
     */
    private void finishRipple(float x, float y, boolean cancelled) {
        boolean stopped = false;
        if (downTween != null) {
            downTween.stop();
            downTween = null;
            startReleaseEffect();
            stopped = true;
        } else if (growTween != null) {
            growTween.stop();
            growTween = null;
            startReleaseEffect();
            stopped = true;
        }

        // Drops any click still pending from an earlier release before deciding on this one.
        clickPending = false;

        if (!cancelled) {
            // Width and height are exclusive bounds, so an UP at x == getWidth() does not click.
            if (x >= 0 && x < getWidth()) {
                if (y >= 0 && y < getHeight()) {
                    if (stopped) {
                        clickPending = true;
                    } else {
                        performClick();
                    }
                }
            }
        }
    }

    /**
     * Always starts the release animation, even if growth already finished, and clicks immediately
     * without waiting for it.
     */
    private void finishFade(float x, float y, boolean cancelled) {
        if (shrinkTween != null) {
            shrinkTween.stop();
            shrinkTween = null;
        }
        startReleaseFadeEffect();
        clickPending = false;

        if (!cancelled) {
            if (x >= 0 && x < getWidth()) {
                if (y >= 0 && y < getHeight()) {
                    performClick();
                }
            }
        }
    }
}
