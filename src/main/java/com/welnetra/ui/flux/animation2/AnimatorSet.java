/*
 * Drives a group of PropertyHandler children from one eased value. setValues builds one handler
 * per non-null value through the PropertyHandlerFactory, and each updateProgress interpolates
 * targetValue and pushes the result to every child whose target is alive. Start and end values
 * reach the children lazily: setters raise ANIMATION_VALUE, and the next update copies the
 * evaluator's ends into each child's evaluator through a SetValueProvider. While RUNNING is set,
 * updates skip the children until onStart captures their values or setTarget clears the bit. mode
 * controls auto-revert and a one-time snap to 0 or 1 after start, and the overrides at the end
 * route the inherited Transition API onto these setters, often under other names.
 */
package com.welnetra.ui.flux.animation2;

import com.welnetra.ui.flux.easing.Curve;
import com.welnetra.ui.flux.animation.evaluator.ObjectEvaluator;
import com.welnetra.ui.flux.property.ColorPropertyHandler;
import com.welnetra.ui.flux.property.PropertyHandler;
import com.welnetra.ui.flux.property.PropertyHandlerFactory;
import com.welnetra.ui.flux.property.TransformPropertyHandler;

import java.util.Arrays;

/**
 * <p>Animator that operates on each target value.</p>
 */
public final class AnimatorSet extends ValueAnimation {
	/**
	 * Bits of flags2. ANIMATION_VALUE asks for the children's evaluators to be reloaded and
	 * RUNNING holds updates back. UNSTARTED_VALUE is part of the initial flags, and no method here
	 * clears it.
	 */
	private static final int ANIMATION_VALUE = 1;
	private static final int RUNNING = 1 << 1;
	private static final int UNSTARTED_VALUE = 1 << 2;
	
	/**
	 * Package-visible so SetValueProvider can read it. It is set only by setTarget; it makes the
	 * provider supply start values and keeps setValues, setTargetIndex and invalidateValues from
	 * raising RUNNING.
	 */
	static final int STATIC_VALUE = UNSTARTED_VALUE << 1; // 8
	
	/**
	 * Set initially and by setFallback; while it is set, the provider supplies end values rather
	 * than tag offsets.
	 */
	static final int DYNAMIC_VALUE = STATIC_VALUE << 1; // 16
	/**
	 * Requests the one-time snap of live children in updateProgress; notifyStart raises it when
	 * mode is non-zero, and setMode raises it when leaving mode 0.
	 */
	private static final int INITIAL_VALUE = DYNAMIC_VALUE << 1;// 32
	
	private int index = -1;
	/**
	 * 0 means no auto-revert and no initial snap; updateProgress traces how the other values
	 * differ.
	 */
	private int mode = 0;
	private PropertyHandler[] children;
	private PropertyHandlerFactory proxyCreator;
	private ValueProvider valueProvider;
	/**
	 * Starts at 23, which is ANIMATION_VALUE, RUNNING, UNSTARTED_VALUE and DYNAMIC_VALUE.
	 */
	private int flags2 = ANIMATION_VALUE | RUNNING | UNSTARTED_VALUE | DYNAMIC_VALUE;
	
	Object tag;
	public String label;
	
	
	/**
	 * copy must be an AnimatorSet or the cast throws. The new children array holds the same
	 * handler objects, and label is not copied. Base state is copied last through
	 * super.copyFromBase, because this class's own copyFromBase leads back here.
	 */
	protected AnimatorSet copySetInto(Transition copy) {
		AnimatorSet setCopy = (AnimatorSet) copy;
		setCopy.flags2 = flags2;
		setCopy.index = index;
		setCopy.mode = mode;
		setCopy.proxyCreator = proxyCreator;
		setCopy.valueProvider = valueProvider;
		setCopy.tag = tag;
		if (children != null) {
			setCopy.children = Arrays.copyOf(children, children.length);
		}
		super.copyFromBase(copy);
		return setCopy;
	}
	
	@Override
	public Transition copyTransition() {
		return copy2();
	}
	
	@Override
	protected void onStart() {
		// Only live targets are captured; clearing RUNNING afterwards lets updateProgress reach
		// the children.
		for (PropertyHandler handler : children) {
			if (handler.isTargetAlive()) {
				handler.captureValue();
			}
		}
		updateFlag(RUNNING, false);
	}
	
	@Override
	protected void notifyStart() {
		super.notifyStart();
		// A provider exists only after an earlier reload, so this makes every later run reload the
		// children's start and end values.
		updateChildren(true);
		if (valueProvider != null) {
			updateFlag(ANIMATION_VALUE, true);
		}
		if (mode != 0) {
			updateFlag(INITIAL_VALUE, true);
		}
	}
	
	@Override
	protected void notifyEnd(boolean canceled) {
		super.notifyEnd(canceled);
		updateChildren(false);
	}
	
	@Override
	protected boolean isDone() {
		boolean done;
		// With children and no static target, mode 0 always takes the first branch because
		// UNSTARTED_VALUE stays set: values are invalidated and the set reports done. Other modes
		// report done while RUNNING is set. With no children, or with a static target, it never
		// reports done.
		if (children != null && !hasFlag(STATIC_VALUE)) {
			if (mode == 0 && hasFlag(UNSTARTED_VALUE)) {
				invalidateValues();
				done = true;
			}
			else {
				done = hasFlag(RUNNING);
			}
		}
		else {
			done = false;
		}
		return done;
	}
	
	@Override
	protected boolean updateProgress(float progress, boolean force) {
		boolean result = true;
		// With no children it returns false; while RUNNING is set it returns true without changing
		// anything.
		if (this.children != null && this.children.length != 0) {
			if (!hasFlag(RUNNING)) {
				// The non-short-circuit | runs applyChildValues even when force is true, so a
				// pending reload is never skipped.
				boolean changed = force | applyChildValues();
				if (changed || this.progress != progress) {
					if (hasFlag(INITIAL_VALUE)) {
						updateFlag(INITIAL_VALUE, false);
						// Snaps to 1 when isReversed() is true, otherwise to 0.
						float value = isReversed() ? 1 : 0;
						for (PropertyHandler child : children) {
							if (child.isTargetAlive()) {
								child.setValue(value);
							}
						}
					}
					
					// When not active, mode 1 always reverts, mode 2 only when reversed, mode 3
					// only when not reversed, and mode 4 never. While active, every non-zero mode
					// reverts.
					boolean autoRevert = mode != 0;
					if (autoRevert && !isActive()) {
						if (isReversed()) {
							if (mode == 3 || mode == 4) {
								autoRevert = false;
							}
						}
						else if (mode == 2 || mode == 4) {
							autoRevert = false;
						}
					}
					
					float value = this.targetValue.interpolate(progress);
					boolean updated = false;
					for (PropertyHandler child : this.children) {
						if (child.isTargetAlive()) {
							child.updateValue(value, autoRevert);
							updated = true;
						}
					}
					// If no child target was alive, false is returned and the base progress is
					// left alone; passing changed forces a step notification after a reload.
					if (updated) {
						super.updateProgress(progress, changed);
					}
					else {
						result = false;
					}
				}
			}
		}
		else {
			result = false;
		}
		return result;
	}
	
	/**
	 * Runs once per ANIMATION_VALUE request and returns whether it ran. Children take provider
	 * values by position, and SetValueProvider gives every index the same value. End values
	 * overwrite the end; without them the tag is added as an offset.
	 */
	private boolean applyChildValues() {
		if (hasFlag(ANIMATION_VALUE)) {
			updateFlag(ANIMATION_VALUE, false);
			ensureValueProvider();
			PropertyHandler[] children = this.children;
			ValueProvider provider = this.valueProvider;
			if (provider.hasStartValues()) {
				int index = 0;
				for (PropertyHandler child : children) {
					child.evaluator.setStartValue(provider.getStartValue(index++));
				}
			}
			if (provider.hasEndValues()) {
				int index = 0;
				for (PropertyHandler child : children) {
					child.evaluator.setEndValue(provider.getEndValue(index++));
				}
			}
			else {
				int index = 0;
				for (PropertyHandler child : children) {
					child.evaluator.addOffset(provider.getTagValue(index++));
				}
			}
			return true;
		}
		return false;
	}
	
	private void ensureValueProvider() {
		if (valueProvider == null) {
			valueProvider = new SetValueProvider(this);
		}
	}
	
	/**
	 * Throws while active, and null or empty input removes the children. Null entries are skipped,
	 * so (a, null, b) gives two handlers built from a and b with the current index. An existing
	 * array of matching length is reused and overwritten.
	 */
	public AnimatorSet setValues(Object... values) {
		requireIdle(this);
		if (values == null || values.length == 0) {
			children = null;
		}
		else {
			int targetIndex = index;
			PropertyHandlerFactory creator = proxyCreator;
			int length = 0;
			for (Object value : values) if (value != null) length++;
			PropertyHandler[] children = this.children;
			if (children == null || children.length != length) {
				children = new PropertyHandler[length];
				this.children = children;
			}
			int index = 0;
			for (Object value : values) {
				if (value != null) {
					PropertyHandler proxy = creator.create(value, targetIndex);
					children[index++] = proxy;
				}
			}
			// New handlers need their evaluators loaded and, without a static target, must wait
			// for onStart.
			updateFlag(ANIMATION_VALUE, true);
			if (!hasFlag(STATIC_VALUE)) {
				updateFlag(RUNNING, true);
			}
		}
		return this;
	}
	
	/**
	 * Activity is checked only on a real change of index; existing children are retargeted in
	 * place.
	 */
	public AnimatorSet setTargetIndex(int index) {
		if (this.index != index) {
			requireIdle(this);
			this.index = index;
			if (children != null) {
				for (PropertyHandler handler : children) {
					handler.setPropertyId(index);
				}
			}
			updateFlag(ANIMATION_VALUE, true);
			if (!hasFlag(STATIC_VALUE)) {
				updateFlag(RUNNING, true);
			}
		}
		return this;
	}
	
	/**
	 * The target is compared by reference with the evaluator's start value. A new target makes the
	 * set static, so updates reach the children at once and the provider supplies start values.
	 */
	public AnimatorSet setTarget(Object target) {
		if (evaluator.getStartValue() != target) {
			updateFlag(RUNNING, false);
			updateFlag(ANIMATION_VALUE | STATIC_VALUE, true);
			super.setTargetBase(target);
		}
		return this;
	}
	
	/**
	 * A curve given as the target is the curve the run is eased with: the same as setFrom.
	 */
	public AnimatorSet setTarget(Curve curve) {
		return setFrom(curve);
	}
	
	@Override
	public AnimatorSet setInterpolator(Curve curve) {
		return setFrom(curve);
	}
	
	/**
	 * The tag is dropped because end values replace it once DYNAMIC_VALUE is set.
	 */
	public AnimatorSet setFallback(Object fallback) {
		if (evaluator.getEndValue() != fallback || !hasFlag(DYNAMIC_VALUE)) {
			this.tag = null;
			updateFlag(ANIMATION_VALUE | DYNAMIC_VALUE, true);
			super.setFallbackBase(fallback);
		}
		return this;
	}
	
	/**
	 * With a static target nothing changes. Otherwise updates are held until the next onStart, and
	 * a reload is requested only when end values are off.
	 */
	public AnimatorSet invalidateValues() {
		if (!hasFlag(STATIC_VALUE)) {
			updateFlag(RUNNING, true);
			if (!hasFlag(DYNAMIC_VALUE)) {
				updateFlag(ANIMATION_VALUE, true);
			}
		}
		return this;
	}
	
	private void updateChildren(boolean animating) {
		PropertyHandler[] children = this.children;
		if (children != null) {
			for (PropertyHandler child : children) {
				if (child.isTargetAlive()) {
					child.setAnimating(animating);
				}
			}
		}
	}
	
	private void updateFlag(int flag, boolean value) {
		if (value) {
			flags2 |= flag;
		}
		else {
			flags2 &= ~flag;
		}
	}
	
	final boolean hasFlag(int flag) {
		return (flags2 & flag) != 0;
	}
	
	public AnimatorSet copy2() {
		// The false argument skips the default ObjectEvaluator; all state comes from
		// copySetInto.
		AnimatorSet copy = new AnimatorSet(false);
		return copySetInto(copy);
	}
	
	public AnimatorSet reset() {
		super.resetBase();
		return this;
	}
	
	public AnimatorSet setDefaults() {
		super.setDefaultsBase();
		return this;
	}
	
	public AnimatorSet setAutoReverse(boolean autoReverse) {
		super.setAutoReverseBase(autoReverse);
		return this;
	}
	
	public AnimatorSet setRepeat() {
		super.setRepeatBase();
		return this;
	}
	
	public AnimatorSet setFill(boolean value) {
		super.setFillBase(value);
		return this;
	}
	
	public AnimatorSet setStartDelay(int value) {
		super.setStartDelayBase(value);
		return this;
	}
	
	public AnimatorSet setRepeatCount(int maxRepeats) {
		super.setRepeatCountBase(maxRepeats);
		return this;
	}
	
	public AnimatorSet setInterpolate(boolean interpolate) {
		super.setInterpolateBase(interpolate);
		return this;
	}
	
	public AnimatorSet setDuration(int duration) {
		super.setDurationBase(duration);
		return this;
	}
	
	public AnimatorSet setOrder(int offset) {
		super.setOrderBase(offset);
		return this;
	}
	
	public AnimatorSet setStride(int stride) {
		super.setStrideBase(stride);
		return this;
	}
	
	public AnimatorSet setMode(int mode) {
		// Example: going from 0 to 2 requests the snap, while going from 2 to 3 leaves any pending
		// request as it is.
		if (this.mode != mode) {
			if (this.mode == 0) {
				updateFlag(INITIAL_VALUE, true);// first update it after start
			}
			this.mode = mode;
		}
		return this;
	}
	
	public AnimatorSet setFrom(Curve from) {
		super.setFromValue(from);
		return this;
	}
	
	public AnimatorSet setRange(Curve from, Curve to) {
		super.setValueRange(from, to);
		return this;
	}
	
	public AnimatorSet addListener2(TransitionListener li) {
		super.addListenerBase(li);
		return this;
	}
	
	public AnimatorSet removeListener2(TransitionListener li) {
		super.removeListenerBase(li);
		return this;
	}
	
	@Override
	public AnimatorSet clone() {
		return copy2();
	}
	
	@Override
	public String toString() {
		return label != null ? label : super.toString();
	}
	
	private AnimatorSet(boolean defaultTarget) {
		// The ObjectEvaluator keeps the set's start and end values as given, for SetValueProvider
		// to hand to the children. A copy takes a copy of the original's evaluator instead.
		if (defaultTarget) {
			setEvaluator(new ObjectEvaluator());
		}
	}
	
	private AnimatorSet() {
		this(true);
	}
	
	/**
	 * Throws on a null creator. The index is set first so that setValues builds each handler with
	 * it.
	 */
	public static AnimatorSet create(PropertyHandlerFactory creator, int index, Object... values) {
		if (creator == null) {
			throw new RuntimeException("targetProxyCreator can't be null");
		}
		AnimatorSet set = new AnimatorSet();
		set.proxyCreator = creator;
		set.setTargetIndex(index).setValues(values);
		return set;
	}
	
	public static AnimatorSet createDefault(int index, Object... values) {
		return create(ColorPropertyHandler.FACTORY, index, values);
	}
	
	public static AnimatorSet createFor(int index, Object... values) {
		return create(TransformPropertyHandler.FACTORY, index, values);
	}
	
	/* apis delegate */
	
	@Override
	public AnimatorSet setValueRange(Curve from, Curve to) {
		return setRange(from, to);
	}
	
	/**
	 * Several overrides below map onto setters with other names: setLoop to setInterpolate,
	 * setForward to setFill, setReverse to setAutoReverse, setTargetValue to setOrder, setStopMode
	 * to setStride, rewind to setRepeat, setDefaultStopMode to setDuration, forward to
	 * setDefaults, setStep to setMode, reverse to reset, setSpeed to setRepeatCount, and seekTo to
	 * setStartDelay.
	 */
	@Override
	public AnimatorSet bindArgs(Object... values) {
		return setValues(values);
	}
	
	@Override
	public AnimatorSet setFromValue(Curve from) {
		return setFrom(from);
	}
	
	@Override
	protected AnimatorSet copyFromBase(Transition copy) {
		return copySetInto(copy);
	}
	
	@Override
	public AnimatorSet setStartValue(Curve from) {
		return setFrom(from);
	}
	
	@Override
	protected AnimatorSet copyInto(Transition copy) {
		return copySetInto(copy);
	}
	
	@Override
	public AnimatorSet removeListenerBase(TransitionListener li) {
		return removeListener2(li);
	}
	
	@Override
	public AnimatorSet setFallbackBase(Object fallback) {
		return setFallback(fallback);
	}
	
	@Override
	public AnimatorSet addListenerBase(TransitionListener li) {
		return addListener2(li);
	}
	
	/**
	 * setTarget calls super.setTargetBase because calling this override would recurse; setFallback
	 * does the same with setFallbackBase.
	 */
	@Override
	public AnimatorSet setTargetBase(Object target) {
		return setTarget(target);
	}
	
	@Override
	public AnimatorSet removeListener(TransitionListener li) {
		return removeListener2(li);
	}
	
	@Override
	public AnimatorSet setInterpolateBase(boolean value) {
		return setInterpolate(value);
	}
	
	@Override
	public AnimatorSet addListener(TransitionListener li) {
		return addListener2(li);
	}
	
	@Override
	public AnimatorSet setFillBase(boolean value) {
		return setFill(value);
	}
	
	@Override
	public AnimatorSet setAutoReverseBase(boolean reverse) {
		return setAutoReverse(reverse);
	}
	
	@Override
	public AnimatorSet setLoop(boolean interpolate) {
		return setInterpolate(interpolate);
	}
	
	@Override
	public AnimatorSet setOrderBase(int offset) {
		return setOrder(offset);
	}
	
	@Override
	public AnimatorSet setForward(boolean value) {
		return setFill(value);
	}
	
	@Override
	public AnimatorSet setRepeatBase() {
		return setRepeat();
	}
	
	@Override
	public AnimatorSet setStrideBase(int stride) {
		return setStride(stride);
	}
	
	@Override
	public AnimatorSet setReverse(boolean reverse) {
		return setAutoReverse(reverse);
	}
	
	@Override
	public AnimatorSet setDefaultsBase() {
		return setDefaults();
	}
	
	@Override
	public AnimatorSet setDurationBase(int duration) {
		return setDuration(duration);
	}
	
	@Override
	public AnimatorSet resetBase() {
		return reset();
	}
	
	@Override
	public AnimatorSet setRepeatCountBase(int count) {
		return setRepeatCount(count);
	}
	
	@Override
	public AnimatorSet copyAnimation() {
		return copy2();
	}
	
	@Override
	public AnimatorSet setStartDelayBase(int value) {
		return setStartDelay(value);
	}
	
	@Override
	public AnimatorSet refreshValues() {
		return invalidateValues();
	}
	
	@Override
	public AnimatorSet setTargetValue(int offset) {
		return setOrder(offset);
	}
	
	@Override
	public AnimatorSet setStopMode(int mode) {
		return setStride(mode);
	}
	
	/**
	 * Transition.stop reaches this method through rewind.
	 */
	@Override
	public AnimatorSet rewind() {
		return setRepeat();
	}
	
	@Override
	public AnimatorSet setDefaultStopMode(int value) {
		return setDuration(value);
	}
	
	@Override
	public AnimatorSet forward() {
		return setDefaults();
	}
	
	@Override
	public AnimatorSet setStep(int offset) {
		return setMode(offset);
	}
	
	/**
	 * Transition.start and reverse2 reach this method through reverse, so starting a set resets
	 * it.
	 */
	@Override
	public AnimatorSet reverse() {
		return reset();
	}
	
	@Override
	public AnimatorSet setSpeed(int count) {
		return setRepeatCount(count);
	}
	
	@Override
	public AnimatorSet seekTo(int offset) {
		return setStartDelay(offset);
	}
}
