/*
 * A single Transition that maps its progress to a value: progress passes through the targetValue
 * Curve, and the evaluator turns the result into an Object, int or float. The factories choose the
 * evaluator. setFromValue and setEndValue write into it and invalidate the group. Changing the
 * target flag or the value also reports the previous setting to Scroller. Most remaining methods
 * re-expose Transition calls under other names and return this for chaining.
 */
package com.welnetra.ui.flux.animation2;

import com.welnetra.ui.flux.easing.Curve;
import com.welnetra.ui.flux.easing.DpUtils;
import com.welnetra.ui.flux.animation.evaluator.FloatEvaluator;
import com.welnetra.ui.flux.animation.evaluator.IntEvaluator;
import com.welnetra.ui.flux.animation.evaluator.NoopEvaluator;
import com.welnetra.ui.flux.animation.evaluator.ValueEvaluator;
import com.welnetra.ui.flux.evaluator.ArgbEvaluator;

public class ValueAnimation extends Transition {
    /**
     * Set by the factories and replaced by a copy in clones. An instance from the bare constructor
     * has none, so the value methods need a factory-built or cloned instance.
     */
    protected ValueEvaluator evaluator;

    ValueAnimation() {
        // Gives curvedProgress a curve to use from construction onward.
        targetValue = DpUtils.DEFAULT;
    }

    public static ValueAnimation ofFloat() {
        return new ValueAnimation().setEvaluator(new IntEvaluator());
    }

    public static ValueAnimation ofInt() {
        return new ValueAnimation().setEvaluator(new FloatEvaluator());
    }

    public static ValueAnimation ofFloatDefault() {
        return new ValueAnimation().setEvaluator(
                new IntEvaluator().withInterpolator(ArgbEvaluator.INSTANCE));
    }

    public static ValueAnimation ofConstant(int val) {
        return new ValueAnimation()
                .setEvaluator(NoopEvaluator.INSTANCE)
                .setTargetValue(val);
    }

    /**
     * Target is read before super changes it, so Scroller.scrollItem receives the previous target.
     */
    @Override
    protected void setTargetFlag(int flag, boolean invalidate) {
        final int oldIndex = target;
        super.setTargetFlag(flag, invalidate);
        Scroller.scrollItem(this, 2, oldIndex);
    }

    /**
     * The curve held before super runs is what Scroller.applyCurve receives.
     */
    @Override
    protected void setValue(Curve value, boolean invalidate) {
        Curve prev = targetValue;
        super.setValue(value, invalidate);
        Scroller.applyCurve(this, prev);
    }

    /**
     * Writes to the evaluator. A call whose argument is statically a Curve resolves to the Curve
     * overload further down, which sets Transition's start curve instead.
     */
    public ValueAnimation setFromValue(Object val) {
        evaluator.setStartValue(val);
        Scroller.invalidateGroup(this);
        return this;
    }

    public ValueAnimation setEndValue(Object val) {
        evaluator.setEndValue(val);
        Scroller.invalidateGroup(this);
        return this;
    }

    /**
     * Computed on each call from the current progress; nothing is cached, and the same holds for
     * the int and float forms.
     */
    public Object getValue() {
        return evaluator.evaluate(curvedProgress());
    }

    public int getIntValue() {
        return evaluator.evaluateInt(curvedProgress());
    }

    public float getFloatValue() {
        return evaluator.evaluateFloat(curvedProgress());
    }

    /**
     * Maps the inherited progress through targetValue, the one curve all three getters share.
     */
    private float curvedProgress() {
        return targetValue.interpolate(progress);
    }

    /**
     * Returns the evaluator's end value, not the value at the current progress; getValue gives
     * that.
     */
    public Object getAnimatedValue() {
        return evaluator.getEndValue();
    }

    /**
     * Throws before any start handling while target is still -1.
     */
    @Override
    protected void notifyStart() {
        if (target == -1) {
            throw new RuntimeException("Don't forget to set duration before start");
        }
        super.notifyStart();
    }

    protected ValueAnimation setEvaluator(ValueEvaluator evaluator) {
        this.evaluator = evaluator;
        return this;
    }

    @Override
    protected ValueAnimation copyInto(Transition target) {
        return copyFromBase(target);
    }

    /**
     * The target must be a ValueAnimation or the cast throws. Its evaluator is set before
     * super.copyInto copies the rest.
     */
    protected ValueAnimation copyFromBase(Transition target) {
        ValueAnimation animator = (ValueAnimation) target;
        // The copy gets its own evaluator, so setFromValue or setEndValue on a clone leaves the
        // original alone.
        animator.evaluator = evaluator.copyEvaluator();
        super.copyInto(target);
        return animator;
    }

    @Override
    public ValueAnimation clone() {
        return copyInto(new ValueAnimation());
    }

    public ValueAnimation reverse() {
        super.reverse();
        return this;
    }

    public ValueAnimation setReverse(boolean reverse) {
        super.setReverse(reverse);
        return this;
    }

    public ValueAnimation forward() {
        super.forward();
        return this;
    }

    public ValueAnimation setForward(boolean forward) {
        super.setForward(forward);
        return this;
    }

    public ValueAnimation rewind() {
        super.rewind();
        return this;
    }

    public ValueAnimation seekTo(int offset) {
        super.seekTo(offset);
        return this;
    }

    public ValueAnimation setSpeed(int duration) {
        super.setSpeed(duration);
        return this;
    }

    public ValueAnimation setLoop(boolean loop) {
        super.setLoop(loop);
        return this;
    }

    public ValueAnimation setDefaultStopMode(int defaultStopMode) {
        super.setDefaultStopMode(defaultStopMode);
        return this;
    }

    public ValueAnimation setStopMode(int mode) {
        super.setStopMode(mode);
        return this;
    }

    public ValueAnimation setTargetValue(int targetState) {
        super.setTargetValue(targetState);
        return this;
    }

    public ValueAnimation addListener(TransitionListener transitionListener) {
        super.addListener(transitionListener);
        return this;
    }

    public ValueAnimation removeListener(TransitionListener transitionListener) {
        super.removeListener(transitionListener);
        return this;
    }

    public ValueAnimation setStartValue(Curve targetValue) {
        super.setStartValue(targetValue);
        return this;
    }

    public ValueAnimation setInterpolator(Curve curve) {
        super.setInterpolator(curve);
        return this;
    }

    public ValueAnimation start() {
        super.start();
        return this;
    }

    /**
     * Stops the run where it is, so it can be set up and started again: the same as rewind().
     */
    public ValueAnimation reset() {
        return rewind();
    }

    /**
     * Stops the run and starts it again from its start: the same as forward().
     */
    public ValueAnimation restart() {
        return forward();
    }

    /**
     * Because val is typed Object, this always reaches the evaluator form of setFromValue, even
     * when given a Curve.
     */
    public ValueAnimation setFrom(Object val) {
        return setFromValue(val);
    }

    public ValueAnimation setTo(Object val) {
        return setEndValue(val);
    }

    public ValueAnimation setDuration(int duration) {
        super.setDuration(duration);
        return this;
    }

    public ValueAnimation setStep(int offset) {
        super.setStep(offset);
        return this;
    }

    /**
     * Forwards to setStep, so both names write the same setting.
     */
    public ValueAnimation setMode(int mode) {
        return setStep(mode);
    }

    /* The Transition forms under the names AnimatorSet builds on; each calls Transition's own. */

    public ValueAnimation setFromValue(Curve curve) {
        // Sets Transition's start curve, unlike the Object overload above, which writes the
        // evaluator.
        super.setStartValue(curve);
        return this;
    }

    /**
     * Its Object parameter means this reaches the evaluator's start value, even for a Curve.
     */
    public ValueAnimation setTargetBase(Object target) {
        return setFromValue(target);
    }

    public ValueAnimation setFallbackBase(Object fallback) {
        return setEndValue(fallback);
    }

    public ValueAnimation addListenerBase(TransitionListener li) {
        super.addListener(li);
        return this;
    }

    public ValueAnimation removeListenerBase(TransitionListener li) {
        super.removeListener(li);
        return this;
    }

    public ValueAnimation setInterpolateBase(boolean value) {
        super.setLoop(value);
        return this;
    }

    public ValueAnimation setFillBase(boolean value) {
        super.setForward(value);
        return this;
    }

    public ValueAnimation setAutoReverseBase(boolean reverse) {
        super.setReverse(reverse);
        return this;
    }

    public ValueAnimation setOrderBase(int offset) {
        super.setTargetValue(offset);
        return this;
    }

    /**
     * Takes no count; it rewinds.
     */
    public ValueAnimation setRepeatBase() {
        super.rewind();
        return this;
    }

    public ValueAnimation setStrideBase(int stride) {
        super.setStopMode(stride);
        return this;
    }

    public ValueAnimation setDefaultsBase() {
        super.forward();
        return this;
    }

    public ValueAnimation setDurationBase(int duration) {
        super.setDefaultStopMode(duration);
        return this;
    }

    /**
     * Unlike reset, which rewinds, this reverses.
     */
    public ValueAnimation resetBase() {
        super.reverse();
        return this;
    }

    public ValueAnimation setRepeatCountBase(int count) {
        super.setSpeed(count);
        return this;
    }

    public ValueAnimation setStartDelayBase(int value) {
        super.seekTo(value);
        return this;
    }

    /**
     * Same result as clone, including a separate evaluator.
     */
    public ValueAnimation copyAnimation() {
        return clone();
    }
}
