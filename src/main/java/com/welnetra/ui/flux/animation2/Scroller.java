/*
 * Drives a tree of Transition nodes along one shared integer timeline, where a node whose
 * canCopy() is true is handled as an AnimationSet2 group with children. start flattens the tree
 * into items, computes range, runs layout and registers with the per-thread FrameDispatcher. Each
 * onFrame turns the time since the last frame into a position delta, clips it at the next snap
 * point, and lets computeState move nodes and fire crossing notifications; the result leads to a
 * repeat, a stop or a pause. Static helpers realign node positions after edits and push shifts up
 * the scheduler chain, using each node's runner back-reference.
 */
package com.welnetra.ui.flux.animation2;

import android.os.SystemClock;

import com.welnetra.base.app.App;
import com.welnetra.base.app.StateListener;
import com.welnetra.base.collection.IntList;
import com.welnetra.base.util.MathUtils;
import com.welnetra.ui.flux.easing.Curve;
import com.welnetra.ui.flux.easing.DpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * This class animates an animator object. Each target has a runner.
 */
class Scroller {
    /**
     * Bits in flags: RUNNING mirrors registration with the dispatcher, CANCELLED marks a stop
     * deferred to the next frame, and FILTER_ITEMS and INVALIDATED ask prepare and ensureItems to
     * redo their work.
     */
    private static final int FLAG_IS_RUNNING = 0x1;
    private static final int FLAG_IS_REVERSED = 0x2;
    private static final int FLAG_AUTO_RESTORE = 0x4;
    private static final int FLAG_IS_CANCELLED = 0x8;
    private static final int FLAG_FILTER_ITEMS = 0x10;
    private static final int FLAG_INVALIDATED = 0x20;

    /**
     * PREPARED is the idle state: start from it does full setup and stop returns to it.
     */
    private static final int STATE_PREPARED = 1;
    private static final int STATE_RUNNING = 2;
    private static final int STATE_PAUSED = 3;

    /* results of a frame step */
    private static final int FRAME_MOVED = 1;
    /**
     * FRAME_IDLE is returned when no node's setPosition reported a change.
     */
    private static final int FRAME_FINISHED = 2;
    private static final int FRAME_IDLE = 3;

    /* group modes */
    private static final int PARALLEL = 0;
    private static final int SEQUENCE = 1;

    /* repeat modes */
    private static final int RESTART = 0;
    private static final int REVERSE = 1;
    /**
     * Stored in maxRepeats for endless repetition; setMaxRepeats maps every negative input to it.
     */
    private static final int INFINITE = -1;

    /* scroll anchors */
    private static final int CURRENT_START = 1;
    /**
     * Anchors understood by scrollItem; any other value only re-prepares.
     */
    private static final int CURRENT_END = 2;

    /* for sorting children */
    private static final Comparator<Transition> orderComparator;
    private static final Comparator<Transition> positionComparator;

    /**
     * Drops every runner queued on the calling thread's dispatcher when the app reports state 6.
     */
    private static final StateListener appListener = new StateListener() {
        @Override
        public void onStateChanged(int newState) {
            if (newState == 6) {
                FrameDispatcher.instance().clearPending();
            }
        }
    };

    static {
        App.stateRegistry.getObservable().register(appListener);
        // Orders by offset ascending, so offsets 300 and 0 sort as 0, 300.
        orderComparator = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByOffset((Transition) o1, (Transition) o2);
            }

            public int compareByOffset(Transition ani1, Transition ani2) {
                return ani1.offset - ani2.offset;
            }
        };
        // Nodes with a negative position come first, ordered by offset descending; the others
        // follow, ordered by end time (offset + initialTarget) ascending. For example, A (offset
        // 100, target 50, end 150) sorts before B (offset 0, target 200, end 200).
        positionComparator = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByPosition((Transition) o1, (Transition) o2);
            }

            public int compareByPosition(Transition curr, Transition other) {
                if (curr.position < 0 == other.position < 0) {
                    return curr.position < 0 ? other.offset - curr.offset :
                            curr.offset + curr.initialTarget
                                    - (other.offset + other.initialTarget);
                }
                return curr.position < 0 ? -1 : 1;
            }
        };
    }

    /**
     * Flat copy of the tree built breadth-first by ensureItems, then re-sorted in place by
     * positionComparator.
     */
    private Transition[] items;
    protected final Transition root;
    /**
     * Total length of the root timeline, set by prepare to root.initialState + root.initialTarget;
     * it bounds node positions and is the start point when reversed.
     */
    protected int range = 0;
    /**
     * Must be sorted ascending, because updateSnap binary-searches it.
     */
    private int[] snapPoints;
    /**
     * Position at which onFrame clips the root and pauses.
     */
    private int currentSnap;
    private int state = STATE_PREPARED;
    /**
     * -1 means no frame has run yet: the next onFrame uses a zero delta and fires notifications
     * for nodes already inside their range.
     */
    private long lastTime = -1;

    /* settings affect playback */
    private int mode = RESTART;
    private int maxRepeats = 0;
    private int repeatCount = 0;
    /**
     * With these initial bits, the first start rebuilds items and recomputes range.
     */
    private int flags = FLAG_AUTO_RESTORE | FLAG_FILTER_ITEMS | FLAG_INVALIDATED;

    public Scroller(Transition root) {
        this.root = root;
        attach(root, this);
    }

    /**
     * Copies playback settings only, not state or timing; the snapPoints array reference is shared
     * with the target.
     */
    public Scroller copyStateTo(Scroller target) {
        target.repeatCount = repeatCount;
        target.maxRepeats = maxRepeats;
        target.mode = mode;
        target.snapPoints = snapPoints;
        target.setFlag(FLAG_AUTO_RESTORE, hasFlag(FLAG_AUTO_RESTORE));
        target.setFlag(FLAG_IS_REVERSED, hasFlag(FLAG_IS_REVERSED));
        return target;
    }

    /* control method */

    public void start(boolean fx) {
        // Only PREPARED and PAUSED are handled; a running runner ignores start. With fx true the
        // runner goes to the dispatcher's next queue and waits one frame; with fx false the first
        // step runs here with a zero delta.
        switch (state) {
            case STATE_PREPARED:
                lastTime = -1;
                repeatCount = 0;
                // items must exist before resetPositions, applyLayout and moveAll iterate over it.
                ensureItems();
                prepare();
                /* reset item position */
                resetPositions();
                root.notifyStart();
                /* prepare items */
                applyLayout(false);
                /* run actions */
                Arrays.sort(items, positionComparator);
                // Puts each running node at pos - offset: going forward, a node with offset 300
                // starts at -300, so it begins 300 units in; reversed with range 1000, it starts
                // at 700.
                moveAll(hasFlag(FLAG_IS_REVERSED) ? range : 0);
                // Picks the first snap target from the new root position.
                updateSnap();
                state = STATE_RUNNING;
                setRunning(true, fx);
                if (!fx) {
                    onFrame(now());
                }
                break;
            case STATE_PAUSED:
                resume();
                break;
        }
    }

    /* prepare transitions */
    private void applyLayout(boolean updated) {
        // Calls onStart on each node whose isDone() is true, after moving the whole timeline to
        // that node's offset, then restores positions. Positions are saved only when root.position
        // is set, as during a running flushHost; otherwise they are reset afterwards.
        if (items == null) {
            return;
        }
        Transition[] activeList = null;
        if (updated) {
            root.refreshValues();
        }
        int count = 0;
        for (Transition node : items) {
            if (node.isDone()) {
                if (activeList == null) {
                    activeList = new Transition[items.length];
                }
                activeList[count++] = node;
            }
        }
        if (count == 0) {
            return;
        }
        /* binding actions while moving them to point */
        if (count > 1) {
            // Nodes that share an offset become contiguous, so one moveAll serves the whole run.
            Arrays.sort(activeList, 0, count, orderComparator);
        }
        int[] positions = null;
        if (root.position != Integer.MIN_VALUE) {
            /* save positions */
            positions = new int[items.length];
            for (int i = 0; i < items.length; ++i) {
                positions[i] = items[i].position;
            }
        }
        // i jumps to the first node with a different offset; offsets 0, 0, 200 give moveAll(0)
        // with two onStart calls, then moveAll(200) with one. The node at i always matches from,
        // so i always advances.
        for (int i = 0; i < count; ) {
            int from = 0;
            if (activeList[i].canCopy()) {
                from = activeList[i].offset;
            } else if (((AnimatorSet) activeList[i]).label != null) {
                from = activeList[i].offset;
            } else {
                from = activeList[i].offset;
            }

            moveAll(from);
            int end = i;
            for (; end < count; ++end) {
                Transition child = activeList[end];
                if (child.offset == from) {
                    child.onStart();
                } else {
                    break;
                }
            }
            i = end;
        }
        if (positions != null) {
            for (int i = 0; i < items.length; ++i) {
                items[i].setPosition(positions[i]);
            }
        } else {
            /* reset positions */
            resetPositions();
        }
    }

    private void resetPositions() {
        for (Transition node : items) {
            node.position = Integer.MIN_VALUE;
        }
    }

    /**
     * Nodes whose isRunning() is false keep their position.
     */
    private void moveAll(int pos) {
        for (Transition node : items) {
            if (node.isRunning()) {
                node.setPosition(pos - node.offset);
            }
        }
    }

    public void onFrame(long timeMillis) {
        // Finishes a stop that stop() deferred on an earlier call.
        if (hasFlag(FLAG_IS_CANCELLED)) {
            stop(root.defaultStopMode, false, false);
            return;
        }
        boolean reverse = hasFlag(FLAG_IS_REVERSED);
        boolean first = lastTime == -1;
        int delta = 0;
        if (first) {
            lastTime = timeMillis;
        } else {
            // Elapsed milliseconds become the position delta; reversal negates it so positions
            // fall.
            delta = (int) (timeMillis - lastTime);
            if (reverse) {
                delta = -delta;
            }
            lastTime = timeMillis;
        }
        /* reduce frame delta time if passed the snap point */
        boolean snapPoint = false;
        if (snapPoints != null) {
            int newPos = root.position + delta;
            // Clips delta so the root lands on the snap. Forward: root 400, delta 150, snap 500
            // gives newPos 550, lastDelta 50 and delta 100. Reversed, the check fires when newPos
            // is at or below the snap: 400 - 150 = 250 against snap 300 gives delta -100.
            if (newPos == currentSnap || (newPos > currentSnap ^ reverse)) {
                int lastDelta = newPos - currentSnap;
                delta -= lastDelta;
                snapPoint = true;
            }
        }

        int result = computeState(delta, first);
        // An idle frame at a snap point falls through to stop instead of pausing.
        if (snapPoint && result != FRAME_IDLE) {
            pause();
            return;
        }
        switch (result) {
            case FRAME_FINISHED:
                // maxRepeats 2 yields three plays: the counter goes 0 to 1 to 2, and the third
                // finish stops.
                if (maxRepeats == INFINITE ||
                        repeatCount < maxRepeats) {
                    step();
                    ++repeatCount;
                } else {
                    stop(root.defaultStopMode, false, false);
                }
                break;
            case FRAME_IDLE:
                // stopAtTarget true makes stop act at once, skipping the auto-restore deferral.
                stop(root.defaultStopMode, true, true);
                break;
        }
    }

    /**
     * Moves each running node by delta, clamped to [-offset, range - offset]: offset 200 and range
     * 1000 allow -200..800, so 790 + 30 becomes 800. Going forward, notifyStep fires on reaching 0
     * and notifyUpdate on reaching initialTarget; reversed, notifyUpdate fires on dropping to
     * initialTarget and notifyStep on reaching 0. With start true they fire for nodes already past
     * those points. The frame counts as finished when every running leaf sits at its end.
     */
    private int computeState(int delta, boolean start) {
        /* sort items if needed */
        if (items.length > 1) {
            // Sorting requires more than one item and at least one running node.
            boolean sortItems = false;
            for (Transition node : items) {
                if (node.isRunning()) {
                    int pos = node.position;
                    int target = node.initialTarget;
                    sortItems |= pos + delta < 0 ^ pos < 0;
                    sortItems |= pos > target ^ pos <= target;
                }
            }
            if (sortItems) {
                Arrays.sort(items, positionComparator);
            }
        }
        boolean reverse = hasFlag(FLAG_IS_REVERSED);
        int finished = 1;
        boolean changed = false;
        int range = this.range;
        for (Transition node : items) {
            if (!node.isRunning()) {
                continue;
            }
            int target = node.initialTarget;
            int min = -node.offset;
            int pos = node.position;
            int newPos = MathUtils.clampInt(pos + delta, min, min + range);
            /* notify when crossing into the play range, at the start point or at the next frame */
            if (reverse) {
                if (start && newPos <= target || !start && pos > target && newPos <= target) {
                    node.notifyUpdate();
                }
            } else if (start && newPos >= 0 || !start && pos < 0 && newPos >= 0) {
                node.notifyStep();
            }
            changed |= node.setPosition(newPos);
            /* notify when reaching the end of the play range, at the start point or at the next frame */
            if (reverse) {
                if (start && newPos <= 0 || !start && pos > 0 && newPos <= 0) {
                    node.notifyStep();
                }
            } else if (start && newPos >= target || !start && pos < target && newPos >= target) {
                node.notifyUpdate();
            }
            // Group nodes are skipped, so completion depends only on leaves; with no running leaf,
            // finished stays 1.
            if (!node.canCopy()) {
                finished &= (reverse ? newPos <= 0 : newPos >= target) ? 1 : 0;
            }
        }
        return changed ? finished != 0 ? FRAME_FINISHED : FRAME_MOVED : FRAME_IDLE;
    }

    /**
     * Acts only on a change, so repeated calls neither post twice nor cancel twice.
     */
    private void setRunning(boolean running, boolean withFrameRate) {
        if (hasFlag(FLAG_IS_RUNNING) != running) {
            setFlag(FLAG_IS_RUNNING, running);
            if (running) {
                FrameDispatcher.instance().post(this, withFrameRate);
            } else {
                FrameDispatcher.instance().cancel(this);
            }
        }
    }

    /**
     * Does nothing while PREPARED. A plain stop with auto-restore on only sets CANCELLED; the
     * runner stays posted, and the next onFrame calls stop again, which then completes because the
     * flag is set.
     */
    public void stop(int stopMode, boolean stopAtTarget, boolean withAnimation) {
        if (state != STATE_PREPARED) {
            if (stopAtTarget || withAnimation || !hasFlag(FLAG_AUTO_RESTORE)
                    || hasFlag(FLAG_IS_CANCELLED)) {
                setFlag(FLAG_IS_CANCELLED, false);
                state = STATE_PREPARED;
                setRunning(false, false);
                // Positions are settled before notifyEnd, so listeners see the final layout.
                settle(stopMode);
                root.notifyEnd(stopAtTarget);
            } else {
                setFlag(FLAG_IS_CANCELLED, true);
            }
        }
    }

    /**
     * root.applyPosition runs first; then setPosition with each running node's current value
     * applies it again.
     */
    private void settle(int stopMode) {
        root.applyPosition(stopMode);
        for (Transition node : items) {
            if (node.isRunning()) {
                node.setPosition(node.position);
            }
        }
    }

    /**
     * REVERSE mode flips direction and plays back from where it ended; RESTART clears lastTime so
     * the next frame acts as a first frame, and moves nodes back to the start.
     */
    private void step() {
        /* step to next run if repeat */
        if (mode == REVERSE) {
            toggleReverse();
        } else {
            lastTime = -1;
            resetPositions();
            moveAll(hasFlag(FLAG_IS_REVERSED) ? range : 0);
        }
        root.notifyRepeat();
    }

    /**
     * Any negative value becomes INFINITE.
     */
    public void setMaxRepeats(int maxRepeats) {
        if (maxRepeats < 0) {
            this.maxRepeats = INFINITE;
        } else {
            this.maxRepeats = maxRepeats;
        }
    }

    /**
     * Only a running runner pauses; the dispatcher slot is cancelled but positions are kept.
     */
    public void pause() {
        if (state == STATE_RUNNING) {
            state = STATE_PAUSED;
            setRunning(false, false);
            root.notifyPause();
        }
    }

    /**
     * lastTime is set to now so time spent paused never reaches delta; updateSnap then looks past
     * the snap the root is resting on.
     */
    public void resume() {
        if (state == STATE_PAUSED) {
            state = STATE_RUNNING;
            setRunning(true, false);
            lastTime = now();
            updateSnap();
            root.notifyResume();
        }
    }

    /**
     * Runs all of setReverse's side effects, including the notifyCancel call.
     */
    public void toggleReverse() {
        setReverse(!hasFlag(FLAG_IS_REVERSED));
    }

    /**
     * If running with no frame yet, this stops (usually a deferred stop) and leaves CANCELLED as
     * set. Otherwise CANCELLED is cleared, which also undoes any deferred stop.
     */
    public void setReverse(boolean reverse) {
        if (hasFlag(FLAG_IS_REVERSED) != reverse) {
            setFlag(FLAG_IS_REVERSED, reverse);
            boolean settle = true;
            if (state == STATE_RUNNING) {
                if (lastTime == -1) {
                    stop(root.defaultStopMode, false, false);
                    settle = false;
                } else {
                    settleGroups();
                }
            }
            if (settle) {
                setFlag(FLAG_IS_CANCELLED, false);
            }
            refreshMarkers();
            updateSnap();
            root.notifyCancel();
        }
    }

    /**
     * Swaps each node's current state, target and targetValue with the values in savedValues, so a
     * second call swaps them back. A negative index or null value means that field has nothing
     * saved.
     */
    private void refreshMarkers() {
        ensureItems();
        for (Transition node : items) {
            TransitionValues values = node.savedValues;
            if (values == null) {
                continue;
            }
            if (values.lastIndex >= 0) {
                int lastState = node.state;
                node.setState(values.lastIndex);
                values.lastIndex = lastState;
            }
            if (values.index >= 0) {
                int lastTarget = node.target;
                node.setTargetFlag(values.index, false);
                values.index = lastTarget;
            }
            if (values.value != null) {
                Curve savedValue = node.targetValue;
                node.setValue(values.value, false);
                values.value = savedValue;
            }
        }
    }

    /**
     * Realigns parallel groups whose children are all leaves with their children's span, using
     * computeDelta and moveChain.
     */
    private void settleGroups() {
        for (Transition node : items) {
            if (node.canCopy()) {
                AnimationSet2 group = ((AnimationSet2) node);
                if (group.mode == PARALLEL) {
                    boolean grouped = true;
                    for (Transition child : group.children) {
                        if (child.canCopy()) {
                            grouped = false;
                            break;
                        }
                    }
                    if (grouped) {
                        int delta = computeDelta(group);
                        if (delta != 0) {
                            moveChain(group, delta);
                        }
                    }
                }
            }
        }
    }

    /* update current position by applying a new curve */
    public static void applyCurve(Transition animator, Curve curve) {
        // Works only while the runner is active and the node lies strictly inside (0,
        // initialTarget). The position then follows the new progress: progress 0.5 and
        // initialTarget 200 move the chain by 100 - position.
        Scroller runner = animator.runner;
        if (runner != null && runner.state != STATE_PREPARED && isInside(animator)) {
            float t = animator.progress;
            animator.progress = DpUtils.interpolate(t, curve, animator.targetValue);
            moveChain(animator, Math.round(animator.progress * animator.initialTarget) - animator.position);
        }
    }

    /* Scroll the play head of given animator by a fixed length */
    public static void scrollItem(Transition item, int anchor, int offset) {
        // Forces prepare to recompute values. While active, it first records each scheduler
        // ancestor's initialTarget, nearest first, so moveGroupChain can compare them with the
        // values after prepare.
        Scroller runner = item.runner;
        if (runner == null) {
            return;
        }
        /* re-calculate target value */
        runner.setFlag(FLAG_FILTER_ITEMS, true);
        if (runner.state != STATE_PREPARED) {
            IntList targetList = new IntList();
            Transition anchorItem = item;
            Transition parent;
            while ((parent = anchorItem.scheduler) != null) {
                targetList.add(parent.initialTarget);
                anchorItem = parent;
            }
            /* re-calculate values and range */
            runner.prepare();
            switch (anchor) {
                case CURRENT_START: {
                    int position = item.position;
                    int padding = item.state;
                    // With padding 100 and offset 40, the chain is shifted by 60.
                    int targetTime = padding - offset;
                    if (position > -offset && position < 0 && item.position < -item.state) {
                        moveChain(item, -item.state - item.position);
                    }
                    if (position <= -offset && item.scheduler != null) {
                        /* for played in sequence mode */
                        if (item.scheduler.mode == SEQUENCE) {
                            item.position -= padding - offset;
                        }
                    }
                    moveGroupChain(item, 0, targetTime, targetList);
                    break;
                }
                case CURRENT_END: {
                    int position = item.position;
                    int padding = item.initialTarget;
                    // With initialTarget 300 and offset 50, the chain is shifted by 250; a node at
                    // position 20 is first moved to its progress-based position.
                    int targetTime = padding - offset;
                    if (position > 0 && position < offset) {
                        moveChain(item, Math.round(item.progress * item.initialTarget) - item.position);
                    }
                    if (position >= offset) {
                        /* for played in sequence mode */
                        if (item.scheduler != null &&
                                item.scheduler.mode == SEQUENCE) {
                            item.position += padding - offset;
                        }
                    }
                    moveGroupChain(item, item.initialTarget, targetTime, targetList);
                    break;
                }
            }
        }
    }

    /**
     * Adds delta to the node, shifts the other children of each SEQUENCE parent (with their
     * subtrees) by the same amount, then recomputes the parent's own delta with computeDelta and
     * climbs. It stops at a node with no scheduler or once delta reaches 0.
     */
    private static void moveChain(Transition target, int delta) {
        ArrayList<Transition> pendingList = null;
        AnimationSet2 anchor;
        while (target != null && delta != 0) {
            target.position += delta;
            anchor = target.scheduler;
            if (anchor == null) {
                break;
            }
            /* for sorting sequence */
            if (anchor.mode == SEQUENCE) {
                if (pendingList == null) {
                    pendingList = new ArrayList<>();
                }
                for (Transition child : anchor.children) {
                    if (child != target) {
                        pendingList.add(child);
                    }
                }
                shiftItems(pendingList, delta);
            }
            delta = computeDelta(anchor);
            target = anchor;
        }
    }

    /**
     * Climbs from target through its schedulers; target must be among anchor.children, because the
     * sibling scans end only on finding it. In a SEQUENCE, siblings before target move by delta
     * when target is at or past position; otherwise siblings after it move by -delta. A parallel
     * parent compares its new initialTarget with the matching entry of itemList, read in step with
     * index.
     */
    private static void moveGroupChain(Transition target, int position, int delta, IntList itemList) {
        ArrayList<Transition> pendingList = new ArrayList<>();
        int shift = 0;
        int index = 0;
        while (target != null && (delta != 0 || shift != 0)) {
            AnimationSet2 anchor = target.scheduler;
            if (anchor == null) {
                break;
            }
            Transition[] children = anchor.children;
            if (anchor.mode == SEQUENCE) {
                if (target.position >= position) {
                    for (int i = 0; ; ++i) {
                        if (children[i] == target) {
                            break;
                        }
                        pendingList.add(children[i]);
                    }
                    shiftItems(pendingList, delta);
                    shift = delta;
                } else {
                    for (int i = children.length - 1; ; --i) {
                        if (children[i] == target) {
                            break;
                        }
                        pendingList.add(children[i]);
                    }
                    shiftItems(pendingList, -delta);
                    shift = 0;
                }
            } else {/* this is a parallel group, scale it */
                int oldValue = anchor.initialTarget;
                delta = oldValue - itemList.get(index);
                if (delta != 0) {
                    for (Transition child : children) {
                        if (child.isListening()) {
                            pendingList.add(child);
                            shiftItems(pendingList,
                                    Math.max(child.initialTarget - child.position, delta));
                        }
                    }
                }
                shift = computeDelta(anchor);
            }
            // Moves the parent by the shift from this level; its initialTarget becomes the
            // threshold for the next level.
            anchor.position += shift;
            position = anchor == null ? 0 : anchor.initialTarget;
            target = anchor;
            index++;
        }
    }

    /**
     * Returns how far the group's start (position + offset) must move to match its children. In a
     * sequence, the first child counts if it has not passed its start, else the first child inside
     * its range, else the last child. In a parallel group, the earliest child start counts going
     * forward and the latest when reversed. Starts 120 and 80 with a group start of 100 give -20;
     * no children gives 0.
     */
    private static int computeDelta(AnimationSet2 group) {
        if (group.children.length == 0) {
            return 0;
        }
        Transition[] children = group.children;
        int delta = 0;
        if (group.mode != PARALLEL) {
            /* head */
            Transition first = children[0];
            if (first.position <= 0) {
                delta = first.position + first.offset;
            } else {
                /* tail */
                Transition last = children[children.length - 1];
                if (last.position < last.initialTarget) {
                    for (Transition child : group.children) {
                        /* inside */
                        if (child.position >= 0 && child.position <= child.initialTarget) {
                            delta = child.position + child.offset;
                            break;
                        }
                    }
                } else {
                    delta = last.position + last.offset;
                }
            }
        } else {
            if (isReversed(group)) {
                delta = Integer.MIN_VALUE;
                for (Transition child : children) {
                    delta = Math.max(delta, child.position + child.offset);
                }
            } else {
                delta = Integer.MAX_VALUE;
                for (Transition child : children) {
                    delta = Math.min(delta, child.position + child.offset);
                }
            }
        }
        return delta - (group.position + group.offset);
    }

    /* shift animators and their children */
    private static void shiftItems(ArrayList<Transition> items, int delta) {
        // A zero delta returns at once and leaves the list as it is.
        if (delta == 0) {
            return;
        }
        Transition node;
        // Uses the list as a stack and drains it, so every descendant of a group shifts too.
        while (!items.isEmpty()) {
            node = items.remove(items.size() - 1);
            node.position += delta;
            if (node.canCopy()) {
                for (Transition child : ((AnimationSet2) node).children) {
                    items.add(child);
                }
            }
        }
    }

    /**
     * Forward, a miss targets the snap at the insertion point, or range if the root is past the
     * last snap. Reversed, a miss targets the snap below, or 0. With snaps {200, 500} and root
     * 300, binarySearch returns -2: forward gives 500, reversed gives 200.
     */
    private void updateSnap() {
        if (snapPoints != null) {
            int index = Arrays.binarySearch(snapPoints, root.position);
            if (index >= 0) {
                if (hasFlag(FLAG_IS_REVERSED)) {
                    currentSnap = snapPoints[index] == range ? range : index > 0 ?
                            snapPoints[index - 1] : 0;
                } else {
                    // Sitting exactly on a snap, including 0, targets the next one.
                    currentSnap = index + 1 <
                            snapPoints.length ? snapPoints[index + 1] : range;
                }
            } else if (hasFlag(FLAG_IS_REVERSED)) {
                /* insertion point is -index - 1 */
                currentSnap = index < -1 ? snapPoints[-index - 2] : 0;
            } else {
                currentSnap = index >= -snapPoints.length ? snapPoints[-index - 1] : range;
            }
        }
    }

    /**
     * Sets both bits, so the next start or refreshMarkers rebuilds items and the next prepare
     * recomputes range.
     */
    public static void invalidateGroup(Transition group) {
        Scroller runner = group.runner;
        if (runner != null) {
            runner.setFlag(FLAG_FILTER_ITEMS | FLAG_INVALIDATED, true);
        }
    }

    /**
     * While active, lays out again with refreshed values, then makes a zero-delta, non-first pass
     * so node positions are applied again.
     */
    public static void flushHost(ValueAnimation animator) {
        Scroller runner = animator.runner;
        if (runner != null && runner.state != STATE_PREPARED) {
            runner.applyLayout(true);
            runner.computeState(0, false);
        }
    }

    /**
     * Walks the subtree depth-first using the list as a stack and points every node's runner here.
     */
    public static void attach(Transition item, Scroller runner) {
        if (item.canCopy()) {
            ArrayList<Transition> items = new ArrayList<>(4);
            items.add(item);
            Transition node;
            while (!items.isEmpty()) {
                node = items.remove(items.size() - 1);
                node.runner = runner;
                if (node.canCopy()) {
                    for (Transition child : ((AnimationSet2) node).children) {
                        items.add(child);
                    }
                }
            }
        } else {
            item.runner = runner;
        }
    }

    public static boolean isReversed(Transition item) {
        return item.runner != null && item.runner.hasFlag(FLAG_IS_REVERSED);
    }

    /**
     * A node with no runner is reported as PREPARED.
     */
    public static int stateOf(Transition item) {
        return item.runner != null ? item.runner.state : STATE_PREPARED;
    }

    public static boolean isActive(Transition item) {
        return stateOf(item) != STATE_PREPARED;
    }

    /**
     * Rebuilds items breadth-first from root only when INVALIDATED is set. It reuses the array
     * when the size matches and points every node's runner back here.
     */
    private void ensureItems() {
        if (hasFlag(FLAG_INVALIDATED)) {
            setFlag(FLAG_INVALIDATED, false);
            ArrayList<Transition> itemList = new ArrayList<>(16);
            itemList.add(root);
            int index = 0;
            while (index < itemList.size()) {
                Transition node = itemList.get(index);
                node.runner = this;
                if (node.canCopy()) {
                    for (Transition child : ((AnimationSet2) node).children) {
                        itemList.add(child);
                    }
                }
                index++;
            }
            if (items == null || items.length != itemList.size()) {
                items = new Transition[itemList.size()];
            }
            itemList.toArray(items);
        }
    }

    /* re-calculate values and range */
    private boolean prepare() {
        // Returns true only when it recomputed; the root's offset becomes 0 so child offsets count
        // from the root start.
        if (hasFlag(FLAG_FILTER_ITEMS)) {
            setFlag(FLAG_FILTER_ITEMS, false);
            root.saveInitialState();
            root.setOffset(0);
            this.range = root.initialState + root.initialTarget;
            return true;
        }
        return false;
    }

    /**
     * Uptime clock, matching the timestamps the frame sources pass to onFrame.
     */
    private static long now() {
        return SystemClock.uptimeMillis();
    }

    /**
     * Both ends excluded: position 0 or initialTarget counts as outside.
     */
    private static boolean isInside(Transition node) {
        return node.position > 0 && node.position < node.initialTarget;
    }

    /**
     * With a mask of several bits, every bit is set or cleared together.
     */
    private void setFlag(int flag, boolean set) {
        if (set) {
            flags |= flag;
        } else {
            flags &= ~flag;
        }
    }

    /**
     * With a mask of several bits, this is true if any one of them is set.
     */
    private boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }
}
