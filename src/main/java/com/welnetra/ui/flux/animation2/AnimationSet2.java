/*
 * Groups child Transitions into one Transition whose timing spans theirs. addChildren makes the
 * set each child's scheduler and passes the set's own target flag and value down to children that
 * lack one. saveInitialState places the children either end to end (mode 1) or overlapping (any
 * other mode) and takes the set's length from them. Start, repeat, pause, resume, cancel and end
 * notices go to every child before the set's own handling, and position updates go only to the
 * children. A set built by withStagger has no children until bindArgs clones the stagger's
 * template once per argument.
 */
package com.welnetra.ui.flux.animation2;

import com.welnetra.ui.flux.easing.Curve;

import java.util.ArrayList;
import java.util.List;

public class AnimationSet2 extends Transition {
    /**
     * Null until addChildren receives a non-empty array, and the loops over it below do not check
     * for null, so they need that call first.
     */
    Transition[] children;
    /**
     * A value of 1 makes saveInitialState lay the children end to end. Any other value, including
     * the default 0, lets them overlap. setTargetIndex writes it and copyInto copies it.
     */
    int mode = 0;
    /**
     * Set only by withStagger. When present, bindArgs builds the children from its template
     * instead of passing the arguments down.
     */
    Stagger stagger;
    /**
     * Consulted by bindArgs only when there is no stagger, in place of handing the arguments to
     * each child.
     */
    private ArgBinder argBinder;

    {
        // applyPosition treats -1 as "use defaultStopMode", so until setDefaultStopMode is called,
        // children are passed -1.
        defaultStopMode = -1;
    }

    public AnimationSet2() {
    }

    /**
     * Replaces any earlier children: after setLoop(false), the old ones are detached through
     * clearChildren. Null entries are dropped, so (a, null, b) leaves two children. Each kept
     * child must be idle and takes this set as its scheduler. It inherits the set's target flag
     * only if it has no saved values, and the set's value only if it is not playing. With an empty
     * array the field keeps whatever it held before.
     */
    public AnimationSet2 addChildren(Transition... children) {
        requireIdle(this);
        if (this.children != null) {
            setLoop(false);
            clearChildren();
        }
        if (children.length > 0) {
            List<Transition> list = new ArrayList<>(children.length);
            // Read once up front. A target of -1 or a null value means the set has nothing of that
            // kind to hand down.
            final int targetIndex = target;
            final com.welnetra.ui.flux.easing.Curve DpValue = targetValue;
            boolean haveTarget = targetIndex != -1;
            boolean haveValueRange = DpValue != null;
            for (Transition transition : children) {
                if (transition != null) {
                    list.add(transition);
                    requireIdle(transition);
                    transition.setScheduler(this);
                    if (!transition.hasSavedValues()) {
                        if (haveTarget) transition.setTargetFlag(targetIndex, false);
                    }
                    if (!transition.isPlaying()) {
                        if (haveValueRange) transition.setValue(DpValue, false);
                    }
                }
            }
            // Sized to the kept entries, so dropped nulls leave no gaps.
            this.children = new Transition[list.size()];
            list.toArray(this.children);
        }
        Scroller.invalidateGroup(this);
        return this;
    }

    /**
     * Only stores the layout mode, which takes effect the next time saveInitialState runs.
     */
    public AnimationSet2 setTargetIndex(int mode) {
        this.mode = mode;
        return this;
    }

    /**
     * Walks down nested sets. Every index but the last picks a child that must itself be an
     * AnimationSet2, or the cast throws, and the last index picks the result. For example,
     * childAt(1, 0) returns child 0 of this set's child 1. At least one index is required.
     */
    public Transition childAt(int... indices) {
        Transition node = this;
        for (int i = 0, last = indices.length - 1; i < last; i++) {
            node = ((AnimationSet2) node).children[indices[i]];
        }
        return ((AnimationSet2) node).children[indices[indices.length - 1]];
    }

    /**
     * Same lookup, but the found child must be an AnimatorSet or the cast throws.
     */
    public AnimatorSet childAtTyped(int... indices) {
        return (AnimatorSet) childAt(indices);
    }

    /**
     * Clears each child's scheduler, and while a runner is present also attaches each child to
     * null through Scroller. The children field itself is not emptied, so addChildren overwrites
     * it afterwards.
     */
    public void clearChildren() {
        requireIdle(this);
        boolean isRunning = runner != null;
        if (children != null && children.length > 0) {
            for (Transition child : children) {
                child.clearScheduler();
                if (isRunning) Scroller.attach(child, null);
            }
            Scroller.invalidateGroup(this);
        }
    }

    @Override
    public AnimationSet2 clone() {
        // The copy receives clones of the children, not the same child objects, through copyInto.
        return copyInto(new AnimationSet2());
    }

    @Override
    public AnimationSet2 refreshValues() {
        // Only the children are refreshed; super is not called.
        for (Transition child : children) {
            child.refreshValues();
        }
        return this;
    }

    /**
     * Null or empty args change nothing. With a stagger, args[i] goes to a fresh clone of the
     * template whose stop mode is the stagger's offset for i, and those clones become the
     * children. For example, a LinearStagger of 50 with three args gives stop modes 0, 50 and 100.
     * Otherwise the binder, if set, gets all the args; failing that, each child gets the whole
     * array.
     */
    public AnimationSet2 bindArgs(Object... args) {
        requireIdle(this);
        if (args != null && args.length > 0) {
            if (stagger != null) {
                Transition transition = stagger.target;
                Transition[] arr = new Transition[args.length];
                for (int i = 0, l = arr.length; i < l; i++) {
                    arr[i] = transition.clone()
                            .setStopMode(stagger.offsetFor(this, i))
                            .bindArgs(args[i]);
                }
                // addChildren clears the earlier children first, so calling bindArgs again
                // replaces the clones instead of appending to them.
                addChildren(arr);
            } else if (argBinder != null) {
                argBinder.apply(this, args);
            } else {
                for (Transition transition : children) {
                    transition.bindArgs(args);
                }
            }
        }
        return this;
    }

    public AnimationSet2 setArgBinder(ArgBinder binder) {
        argBinder = binder;
        return this;
    }

    @Override
    public AnimationSet2 reverse() {
        super.reverse();
        return this;
    }

    @Override
    public AnimationSet2 start() {
        super.start();
        return this;
    }

    @Override
    public AnimationSet2 setDuration(int duration) {
        super.setDuration(duration);
        return this;
    }

    /**
     * The same as start().
     */
    public AnimationSet2 startOnce() {
        return start();
    }

    /**
     * The same as stop().
     */
    public void cancel() {
        stop();
    }

    /**
     * Runs the set backward, from its end to its start: the same as setLoop.
     */
    public AnimationSet2 setReversed(boolean reversed) {
        return setLoop(reversed);
    }

    /**
     * The wait before the run: the same as setStopMode. On a set, setOrder and setStride are the
     * other way round from AnimatorSet's.
     */
    public AnimationSet2 setOrder(int delay) {
        return setStopMode(delay);
    }

    /**
     * The run's length, which each child without a length of its own takes: the same as
     * setTargetValue.
     */
    public AnimationSet2 setStride(int duration) {
        return setTargetValue(duration);
    }

    /**
     * The same as setStride.
     */
    public AnimationSet2 setDelay(int duration) {
        return setTargetValue(duration);
    }

    @Override
    public AnimationSet2 forward() {
        super.forward();
        return this;
    }

    @Override
    public AnimationSet2 rewind() {
        super.rewind();
        return this;
    }

    public AnimationSet2 seekTo(int offset) {
        super.seekTo(offset);
        return this;
    }

    public AnimationSet2 setLoop(boolean loop) {
        super.setLoop(loop);
        return this;
    }

    public AnimationSet2 setReverse(boolean reverse) {
        super.setReverse(reverse);
        return this;
    }

    public AnimationSet2 setForward(boolean forward) {
        super.setForward(forward);
        return this;
    }

    public AnimationSet2 setDefaultStopMode(int defaultStopMode) {
        super.setDefaultStopMode(defaultStopMode);
        return this;
    }

    public AnimationSet2 setSpeed(int duration) {
        super.setSpeed(duration);
        return this;
    }

    public AnimationSet2 setStopMode(int mode) {
        super.setStopMode(mode);
        return this;
    }

    public AnimationSet2 setTargetValue(int targetState) {
        super.setTargetValue(targetState);
        return this;
    }

    public AnimationSet2 setStartValue(com.welnetra.ui.flux.easing.Curve targetValue) {
        super.setStartValue(targetValue);
        return this;
    }

    public AnimationSet2 setInterpolator(Curve curve) {
        super.setInterpolator(curve);
        return this;
    }

    /**
     * The same as setInterpolator.
     */
    public AnimationSet2 setTarget(Curve curve) {
        return setInterpolator(curve);
    }

    public AnimationSet2 setValueRange(com.welnetra.ui.flux.easing.Curve startValue, com.welnetra.ui.flux.easing.Curve targetValue) {
        super.setValueRange(startValue, targetValue);
        return this;
    }

    public AnimationSet2 addListener(TransitionListener transitionListener) {
        super.addListener(transitionListener);
        return this;
    }

    public AnimationSet2 removeListener(TransitionListener transitionListener) {
        super.removeListener(transitionListener);
        return this;
    }

    /**
     * Forwards to every child and does not call super.
     */
    @Override
    public AnimationSet2 setStep(int bit) {
        for (Transition child : children) {
            child.setStep(bit);
        }
        return this;
    }

    /**
     * Children with saved values keep their own flag. The rest receive it with invalidate true,
     * whatever the caller passed, and then the set stores it through super.
     */
    @Override
    protected void setTargetFlag(int flag, boolean invalidate) {
        Transition[] children = this.children;
        for (Transition child : children) {
            if (!child.hasSavedValues()) {
                child.setTargetFlag(flag, true);
            }
        }
        super.setTargetFlag(flag, invalidate);
    }

    /**
     * Only children that are not playing take the value, again with invalidate forced to true,
     * before the set stores it.
     */
    @Override
    protected void setValue(com.welnetra.ui.flux.easing.Curve value, boolean invalidate) {
        Transition[] children = this.children;
        for (Transition child : children) {
            if (!child.isPlaying()) {
                child.setValue(value, true);
            }
        }
        super.setValue(value, invalidate);
    }

    /**
     * The children save their own state first, so the layout below reads their initialTarget after
     * they have set it. In mode 1, children with (state, initialTarget) of (0, 100) and (20, 50)
     * start at 0 and 120, giving the set an initialTarget of 170. Otherwise children with
     * initialState/initialTarget of 0/100 and 20/50 keep their starts, and the set's initialTarget
     * is the latest end: max(100, 70) = 100.
     */
    @Override
    protected void saveInitialState() {
        Transition[] children = this.children;
        for (Transition child : children) {
            child.saveInitialState();
        }
        if (mode == 1) {
            // children are laid out one after another
            int totalState = 0;
            for (Transition child : children) {
                child.initialState = totalState + child.state;
                totalState = child.initialState + child.initialTarget;
            }
            initialTarget = totalState;
        } else {
            // children overlap; the set lasts until the last one ends
            int targetIndex = 0;
            for (Transition child : children) {
                targetIndex = Math.max(targetIndex, child.initialState + child.initialTarget);
            }
            initialTarget = targetIndex;
        }
        // The set's own start comes from its state, while in mode 1 the children's starts are
        // overwritten above.
        initialState = state;
    }

    /**
     * Children receive this.offset as it stands after super.setOffset, not the raw argument.
     */
    @Override
    protected void setOffset(int offset) {
        super.setOffset(offset);
        for (Transition child : children) {
            child.setOffset(this.offset);
        }
    }

    /**
     * Copies the base fields and the mode, then installs fresh clones of the children through
     * addChildren, which also hands them the copy's target flag and value. The stagger and
     * argBinder are not copied.
     */
    @Override
    protected AnimationSet2 copyInto(Transition animation2) {
        super.copyInto(animation2);
        AnimationSet2 it = (AnimationSet2) animation2;
        it.mode = mode;
        Transition[] newChildren = new Transition[children.length];
        int i = 0;
        for (Transition child : children) {
            newChildren[i++] = child.clone();
        }
        it.addChildren(newChildren);
        return it;
    }

    @Override
    protected boolean canCopy() {
        return true;
    }

    /**
     * Children get each notice before super handles it; the repeat, pause, resume, cancel and end
     * overrides below keep the same order.
     */
    @Override
    protected void notifyStart() {
        for (Transition child : children) {
            child.notifyStart();
        }
        super.notifyStart();
    }

    @Override
    protected void notifyRepeat() {
        for (Transition child : children) {
            child.notifyRepeat();
        }
        super.notifyRepeat();
    }

    @Override
    protected void notifyPause() {
        for (Transition child : children) {
            child.notifyPause();
        }
        super.notifyPause();
    }

    @Override
    protected void notifyResume() {
        for (Transition child : children) {
            child.notifyResume();
        }
        super.notifyResume();
    }

    @Override
    protected void notifyCancel() {
        for (Transition child : children) {
            child.notifyCancel();
        }
        super.notifyCancel();
    }

    @Override
    protected void notifyEnd(boolean inProgress) {
        for (Transition child : children) {
            child.notifyEnd(inProgress);
        }
        super.notifyEnd(inProgress);
    }

    /**
     * A stopMode of -1 is resolved to defaultStopMode, and the resolved mode goes to every child;
     * super is not called.
     */
    @Override
    protected void applyPosition(int stopMode) {
        if (stopMode == -1) {
            stopMode = defaultStopMode;
        }
        Transition[] children = this.children;
        for (Transition child : children) {
            child.applyPosition(stopMode);
        }
    }

    /**
     * Leaves mode at 0, so saveInitialState lets the children overlap.
     */
    public static AnimationSet2 sequence(Transition... children) {
        return new AnimationSet2().addChildren(children);
    }

    /**
     * Sets mode 1, so saveInitialState lays the children end to end.
     */
    public static AnimationSet2 together(Transition... children) {
        return sequence(children).setTargetIndex(1);
    }

    /**
     * The children one after another: the same as together.
     */
    public static AnimationSet2 chain(Transition... children) {
        return together(children);
    }

    /**
     * Child i waits offset × i. The set stays empty until bindArgs.
     */
    public static AnimationSet2 staggered(int offset, Transition transition) {
        return withStagger(new LinearStagger(offset), transition);
    }

    /**
     * Writes t into the stagger's target field, so sets that share one Stagger object also share
     * the last template assigned.
     */
    public static AnimationSet2 withStagger(Stagger stagger, Transition t) {
        stagger.target = t;
        AnimationSet2 animation2 = new AnimationSet2();
        animation2.stagger = stagger;
        return animation2;
    }

}
