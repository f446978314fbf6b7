/*
 * Keeps the timing state shared by transitions: a target and stop state set through public
 * setters, an easing Curve with an optional second curve in savedValues, and the current position
 * and progress. A transition is a root that owns a Scroller runner, reached through getRunner,
 * unless setScheduler has attached it to an AnimationSet2; the runner calls throw on non-roots.
 * saveInitialState snapshots target and state, setOffset and applyPosition place position for a
 * stop state, and setPosition turns position into progress through updateProgress, which notifies
 * step listeners. Most toggles are bits of the private flags field.
 */
package com.welnetra.ui.flux.animation2;

import com.welnetra.ui.flux.easing.Curve;
import com.welnetra.ui.flux.easing.DpUtils;

/**
 * <p>Base class for transitions.</p>
 */
public abstract class Transition {
	/**
	 * Bits of flags, which starts at 3 so that SHOWING and ROOT are set. No method here clears
	 * SHOWING, which isRunning reports.
	 */
	private static final int SHOWING = 1;
	private static final int ROOT = 1 << 1;
	private static final int VALUE_ACTIVE = 1 << 2;
	private static final int RANGE_ACTIVE = 1 << 3;
	private static final int RANGE_CHANGED = 1 << 4;
	private static final int GROUP_ACTIVE = 1 << 5;
	
	/**
	 * <p>Not set.</p>
	 */
	public static final int STOP_POSITION_UNSPECIFIED = -1;
	
	private int flags = 1 | 1 << 1;
	protected int state = 0;
	protected Curve targetValue;
	protected int position;
	protected int offset;
	/**
	 * Written by setTargetValue, which setDuration also calls; it is -1 until then.
	 */
	protected int target = -1;
	protected int initialState;
	protected int initialTarget;
	protected float progress;
	/**
	 * The stop state used by rewind, and by applyPosition when it is given
	 * STOP_POSITION_UNSPECIFIED; setDefaultStopMode rejects that value.
	 */
	protected int defaultStopMode = 0;
	/**
	 * Created lazily. Setters reset its fields to -1 or null instead of dropping the object.
	 */
	protected TransitionValues savedValues;
	AnimationSet2 scheduler;
	Scroller runner;
	private TransitionListenerList listeners;
	
	protected void onStart() {
	
	}
	
	protected boolean isDone() {
		return false;
	}
	
	/**
	 * Copies the configuration but not position, offset, progress, the initial snapshot or the
	 * scheduler. savedValues gets a new object with the same fields and listeners a new list; a
	 * runner is copied only when this is a root that already has one.
	 */
	protected Transition copyInto(Transition copy) {
		copy.flags = flags;
		copy.target = target;
		copy.state = state;
		copy.targetValue = targetValue;
		copy.defaultStopMode = defaultStopMode;
		copy.listeners = listeners != null ? listeners.copy() : null;
		if (this.savedValues != null) {
			TransitionValues values = this.savedValues;
			TransitionValues copyValues = new TransitionValues();
			copyValues.index = values.index;
			copyValues.lastIndex = values.lastIndex;
			copyValues.value = values.value;
			copy.savedValues = copyValues;
		}
		if (isRoot()) {
			if (runner != null) {
				copy.runner = runner.copyStateTo(new Scroller(copy));
			}
		}
		return copy;
	}
	
	protected boolean canCopy() {
		return false;
	}
	
	/**
	 * Attaching a scheduler makes the transition a non-root, so getRunner and seek throw until
	 * clearScheduler runs.
	 */
	protected final void setScheduler(AnimationSet2 scheduler) {
		this.scheduler = scheduler;
		setFlag(ROOT, false);
	}
	
	protected final void clearScheduler() {
		this.scheduler = null;
		setFlag(ROOT, true);
	}
	
	protected final boolean isRoot() {
		return hasFlagBit(ROOT);
	}
	
	protected final boolean hasSavedValues() {
		return hasFlagBit(VALUE_ACTIVE);
	}
	
	protected final boolean isPlaying() {
		return hasFlagBit(RANGE_ACTIVE);
	}
	
	protected final TransitionValues ensureSavedValues() {
		if (savedValues == null) {
			savedValues = new TransitionValues();
		}
		return savedValues;
	}
	
	protected static void requireRoot(Transition proxy) {
		if (!proxy.isRoot()) {
			throw new RuntimeException("Not root transition.");
		}
	}
	
	protected static Scroller getRunner(Transition proxy) {
		requireRoot(proxy);
		// The new Scroller is not assigned here; the method returns whatever proxy.runner holds
		// after construction.
		if (proxy.runner == null) {
			new Scroller(proxy);
		}
		return proxy.runner;
	}
	
	protected static void requireIdle(Transition proxy) {
		if (proxy.isActive()) {
			throw new RuntimeException("Unsupported operation when playing");
		}
	}
	
	@Override
	public Transition clone() {
		return copyTransition();
	}
	
	public Transition copyTransition() {
		return null;
	}
	
	public Transition bindArgs(Object... values) {
		return this;
	}
	
	public Transition refreshValues() {
		return this;
	}
	
	public Transition setStep(int offset) {
		return this;
	}
	
	public Transition reverse() {
		return setReverse(true);
	}
	
	/**
	 * Starts the run on the next frame: the same as reverse().
	 */
	public Transition start() {
		return reverse();
	}
	
	/**
	 * The same as start().
	 */
	public Transition reverse2() {
		return start();
	}
	
	/**
	 * Ends the run at the default stop mode: the same as rewind().
	 */
	public Transition stop() {
		return rewind();
	}
	
	/**
	 * The run's length: the same as setTargetValue.
	 */
	public Transition setDuration(int duration) {
		return setTargetValue(duration);
	}
	
	public Transition setReverse(boolean reverse) {
		getRunner(this).start(reverse);
		return this;
	}
	
	public Transition setLoop(boolean auto) {
		getRunner(this).setReverse(auto);
		return this;
	}
	
	public Transition forward() {
		return setForward(true);
	}
	
	public Transition setForward(boolean forward) {
		// Seeks to the default stop mode first, then starts in the given direction.
		rewind().setReverse(forward);
		return this;
	}
	
	public Transition setSpeed(int count) {
		getRunner(this).setMaxRepeats(count);
		return this;
	}
	
	public Transition rewind() {
		return seekTo(defaultStopMode);
	}
	
	public Transition seekTo(int offset) {
		return seek(offset, true);
	}
	
	/**
	 * Requires a root; with no runner nothing happens.
	 */
	public Transition seek(int offset, boolean sync) {
		requireRoot(this);
		if (this.runner != null) {
			this.runner.stop(offset, sync, true);
		}
		return this;
	}
	
	/**
	 * @return the runner's range, or 0 without a runner
	 */
	protected int getRange() {
		return runner != null ? runner.range : 0;
	}
	
	public Transition setDefaultStopMode(int mode) {
		if (mode == STOP_POSITION_UNSPECIFIED) {
			throw new RuntimeException("can't set the default stop mode unspecified.");
		}
		defaultStopMode = mode;
		return this;
	}
	
	public Transition setStopMode(int mode) {
		MathUtil.requireNonNegative(mode);
		// lastIndex is reset even when the state is unchanged, but setState calls
		// Scroller.scrollItem only on a real change and passes it the previous state.
		if (savedValues != null) savedValues.lastIndex = -1;
		setState(mode);
		return this;
	}
	
	protected final void setState(int state) {
		if (this.state != state) {
			int prev = this.state;
			this.state = state;
			Scroller.scrollItem(this, 1, prev);
		}
	}
	
	public Transition setTargetValue(int offset) {
		MathUtil.requireNonNegative(offset);
		// The saved index is marked stale first. VALUE_ACTIVE is set even when the offset equals
		// the current target.
		if (savedValues != null) savedValues.index = -1;
		applyTargetIndex(offset);
		return this;
	}
	
	private void applyTargetIndex(int offset) {
		setFlag(VALUE_ACTIVE, true);
		if (target != offset) {
			setTargetFlag(offset, false);
		}
	}
	
	/**
	 * With force, a saved index is also invalidated; setTargetValue passes false because it has
	 * already done so.
	 */
	protected void setTargetFlag(int offset, boolean force) {
		if (force && savedValues != null) {
			savedValues.index = -1;
		}
		target = offset;
	}
	
	public Transition addListener(TransitionListener li) {
		if (li != null) {
			if (listeners == null) {
				listeners = new TransitionListenerList();
			}
			listeners.addListener(li);
		}
		return this;
	}
	
	public Transition removeListener(TransitionListener li) {
		if (listeners != null) {
			listeners.removeListener(li);
		}
		return this;
	}
	
	public Transition setStartValue(Curve offset) {
		if (savedValues != null) {
			savedValues.value = null;
		}
		// A null curve becomes DpUtils.DEFAULT, so targetValue is non-null after this call.
		applyTarget(offset == null ? DpUtils.DEFAULT : offset);
		return this;
	}
	
	/**
	 * The curve the run is eased with: the same as setStartValue.
	 */
	public Transition setInterpolator(Curve curve) {
		return setStartValue(curve);
	}
	
	public Transition setValueRange(Curve offset1, Curve offset2) {
		// Identical references collapse to a single value. When isReversed() is true the ends
		// are swapped, so targetValue holds the second curve and savedValues the first.
		if (offset1 == offset2) {
			setStartValue(offset1);
		}
		else {
			Curve source = offset1 == null ? DpUtils.DEFAULT : offset1;
			Curve target = offset2 == null ? DpUtils.DEFAULT : offset2;
			if (isReversed()) {
				Curve tmp = source;
				source = target;
				target = tmp;
			}
			// savedValues.value is written before applyTarget, whose setValue call passes false
			// and so leaves it in place. Null ends become DpUtils.DEFAULT, and two nulls take the
			// single-value path.
			ensureSavedValues().value = target;
			applyTarget(source);
		}
		return this;
	}
	
	private void applyTarget(Curve offset) {
		setFlag(RANGE_ACTIVE, true);
		if (targetValue != offset) {
			setValue(offset, false);
		}
	}
	
	protected void setValue(Curve value, boolean force) {
		if (force && savedValues != null) {
			savedValues.value = null;
		}
		this.targetValue = value;
	}
	
	public boolean isRunning() {
		return hasFlagBit(SHOWING);
	}
	
	public final boolean isActive() {
		return Scroller.isActive(this);
	}
	
	public final boolean isReversed() {
		return Scroller.isReversed(this);
	}
	
	protected void notifyStart() {
		if (listeners != null) {
			listeners.notifyStart(this);
		}
	}
	
	protected void notifyEnd(boolean canceled) {
		if (listeners != null) {
			listeners.notifyEnd(this, canceled);
		}
	}
	
	protected void notifyRepeat() {
		if (listeners != null) {
			listeners.notifyRepeat(this);
		}
	}
	
	protected void notifyResume() {
		if (listeners != null) {
			listeners.notifyResume(this);
		}
	}
	
	protected void notifyPause() {
		if (listeners != null) {
			listeners.notifyPause(this);
		}
	}
	
	protected void notifyCancel() {
		if (listeners != null) {
			listeners.notifyCancel(this);
		}
	}
	
	protected void notifyStep() {
		if (listeners != null) {
			listeners.notifyStep(this);
		}
	}
	
	protected void notifyUpdate() {
		if (listeners != null) {
			listeners.notifyUpdate(this);
		}
	}
	
	protected void notifyFinish() {
		if (listeners != null) {
			listeners.notifyFinish(this);
		}
	}
	
	protected boolean updateProgress(float progress, boolean force) {
		// Step listeners fire only on a change or when forced. The result is always true here;
		// AnimatorSet returns false instead when no child was updated.
		if (force || this.progress != progress) {
			this.progress = progress;
			if (listeners != null) {
				listeners.notifyStep(this);
			}
		}
		return true;
	}
	
	/**
	 * One-shot: it reports RANGE_CHANGED and clears it.
	 */
	public boolean consumeFlag() {
		boolean applied = hasFlagBit(RANGE_CHANGED);
		if (applied) {
			setFlag(RANGE_CHANGED, false);
		}
		return applied;
	}
	
	// Moves to the given position and updates the progress relative to the initial target.
	final boolean setPosition(int offset) {
		boolean updated = true;
		// consumeFlag runs only when position is unchanged, because || stops at the first true; a
		// pending RANGE_CHANGED then forces the update and is cleared. GROUP_ACTIVE records
		// whether the position is past initialTarget.
		if (position != offset || consumeFlag()) {
			position = offset;
			setFlag(GROUP_ACTIVE, offset > initialTarget);
			updated = updateProgress(MathUtil.ratio(offset, initialTarget), false);
		}
		return updated;
	}
	
	protected void saveInitialState() {
		initialTarget = target;
		initialState = state;
	}
	
	protected void setOffset(int offset) {
		// Example: initialState 2 and offset 5 give 7.
		this.offset = (initialState + offset);
	}
	
	protected void applyPosition(int state) {
		// Unspecified falls back to defaultStopMode, or to 0 if that is also unspecified; 0 leaves
		// the position alone.
		if (state == STOP_POSITION_UNSPECIFIED) {
			int mode = defaultStopMode;
			state = mode != STOP_POSITION_UNSPECIFIED ? mode : 0;
		}
		float prevPosition = position;
		// Example with range 100, offset 10 and not reversed: state 1 gives -10, 2 gives 90, 3
		// gives -10 and 4 gives 90. When reversed, 1 gives 90 and 2 gives -10. A change sets
		// RANGE_CHANGED so that the next setPosition with the same offset still updates progress.
		switch (state) {
			case 1:
				position = (isReversed() ? getRange() : 0) - offset;
				break;
			case 2:
				position = (!isReversed() ? getRange() : 0) - offset;
				break;
			case 3:
				position = -offset;
				break;
			case 4:
				position = getRange() - offset;
				break;
			default:
				break;
		}
		if (prevPosition != position) {
			setFlag(RANGE_CHANGED, true);
		}
	}
	
	boolean isListening() {
		return hasFlagBit(GROUP_ACTIVE);
	}
	
	private void setFlag(int flag, boolean value) {
		if (value) {
			flags |= flag;
		}
		else {
			flags &= ~flag;
		}
	}
	
	private boolean hasFlagBit(int flag) {
		return (flags & flag) != 0;
	}
}
