/*
 * Lays out adapter items along one axis and keeps views attached only for items that overlap the
 * window from scrollOffset to scrollOffset plus viewportSize. onMeasure takes the total length
 * from the adapter and calls fillRange, which trims and extends the attached run at both ends;
 * fillFrom rebuilds it from scratch. attachedViews holds positions firstPosition through
 * lastPosition in order, so a view's index is its position minus firstPosition. shiftItems and
 * removeItems renumber views after insertions and removals, move views through ViewAnimator, park
 * departing views in recycledViews and then mark the layout dirty.
 */
package com.welnetra.ui.view.flow;

import android.content.Context;
import android.util.SparseArray;

import com.welnetra.base.Asserts;
import com.welnetra.base.util.MathUtils;
import com.welnetra.ui.flux.animation.ViewTransformHelper;
import com.welnetra.ui.flux.util.animation.AnimatorListener;
import com.welnetra.ui.flux.util.animation.ViewAnimator;
import com.welnetra.ui.flux.util.compat.ViewGroupCompat;
import com.welnetra.ui.units.Layouts;
import com.welnetra.ui.view.pool.ViewPool;

import java.util.ArrayList;

class FlowLayout extends ViewGroupCompat implements FlowMeasurable {

    /**
     * Selects the axis: edge helpers read top and bottom when true, left and right otherwise.
     */
    private boolean vertical = true;
    private FlowAdapter adapter;
    /**
     * Adapter total from the last full measure, reported by getContentLength.
     */
    private int totalLength;
    /**
     * Only grows through Math.max, so the measured size never shrinks; content measured at 500 and
     * then at 300 still measures 500.
     */
    private int contentSize;
    /**
     * Together with the next field, lets onMeasure reuse its previous result when the specs repeat
     * and the layout is not dirty.
     */
    private int lastWidthSpec;
    private int lastHeightSpec;
    /**
     * Set by the first onLayout; before that, scroll and viewport setters store values without
     * filling.
     */
    private boolean laidOut = false;
    /**
     * Starts true so the first measure is never skipped; markDirty sets it again.
     */
    private boolean layoutDirty = true;
    /**
     * Stays -1 until set; with both values at -1, onMeasure calls fillFrom(-1, -2), which attaches
     * nothing.
     */
    private int scrollOffset = -1;
    private int viewportSize = -1;

    /**
     * Contiguous run of visible items in position order; index equals position minus
     * firstPosition.
     */
    private final ArrayList<FlowItemView> attachedViews = new ArrayList<>();
    /**
     * Views removed from the attached run but not yet returned to the pool, so they can still be
     * moved and animated.
     */
    final ArrayList<FlowItemView> recycledViews = new ArrayList<>();
    /**
     * List of views of fixed positions;
     */
    private final ArrayList<FlowItemView> fixedViews = new ArrayList<>();
    /**
     * Together with lastPosition, bounds the attached run; lastPosition equal to firstPosition
     * minus 1 means empty.
     */
    private int firstPosition = -1;
    private int lastPosition = -1;
    /**
     * Pool keyed by the type value obtainView chooses.
     */
    private final ViewPool<FlowItemView> recycler = new ViewPool<>(new ItemPoolFactory(this));
    /**
     * Shared by the main animator and by every footer decoration registered through
     * setFooterDecoration.
     */
    private final AnimatorListener changeListener = new ChangeAnimatorListener(this);
    private final ViewAnimator animator = new ViewAnimator(new ViewAnimatorCallback(this));
    /**
     * Decoration animators keyed by the related position passed to shiftItems; footers serve
     * removeItems.
     */
    private SparseArray<ViewAnimator> headerDecorations;
    private SparseArray<ViewAnimator> footerDecorations;

    /**
     * Creates a new FlowLayout.
     */
    public FlowLayout(Context context) {
        super(context);
        // Registered once here so change events from the main animator reach
        // ChangeAnimatorListener.
        this.animator.getListeners().addListener(this.changeListener);
        this.animator.setStep(20);
    }

    public boolean isVertical() {
        return this.vertical;
    }

    @Override
    public int getContentLength() {
        return this.totalLength;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {

        // Without an adapter there is nothing to size, so the default measurement applies.
        if (this.adapter == null) {
            super.onMeasure(widthSpec, heightSpec);
            return;
        }

        // Optimize the case where the layout needs not to be remeasured,
        // and reuse the last result.
        if (widthSpec == this.lastWidthSpec && heightSpec == this.lastHeightSpec && !this.layoutDirty) {
            // Measure must always set a dimension, so the cached size is set again; only children
            // that asked for layout are repositioned, at their current edges.
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
            for (FlowItemView view : this.attachedViews) {
                if (view.isLayoutRequested()) {
                    layoutView(view, getStartEdge(view));
                }
            }
            for (FlowItemView view : this.recycledViews) {
                if (view.isLayoutRequested()) {
                    layoutView(view, getStartEdge(view));
                }
            }
            return;
        }

        this.lastWidthSpec = widthSpec;
        this.lastHeightSpec = heightSpec;

        // Cleared before filling, so a markDirty during the steps below forces the next measure to
        // redo the work.
        this.layoutDirty = false;

        final int widthSize = MeasureSpec.getSize(widthSpec);
        final int heightSize = MeasureSpec.getSize(heightSpec);

        this.totalLength = this.adapter.computeTotalLength();
        // The main-axis size comes from the adapter while the cross axis takes the spec size.
        this.contentSize = Math.max(this.contentSize, this.totalLength);
        if (this.vertical) {
            setMeasuredDimension(widthSize, this.contentSize);
        } else {
            setMeasuredDimension(this.contentSize, heightSize);
        }

        // Trims and extends the attached run to the current scroll window before the views are
        // positioned.
        fillRange(this.scrollOffset, this.viewportSize);

        // Cross-axis extents depend on the measured size, so every attached, parked and fixed view
        // is laid out again here.
        for (FlowItemView view : this.attachedViews) {
            layoutView(view, getStartEdge(view));
        }
        for (FlowItemView view : this.recycledViews) {
            layoutView(view, getStartEdge(view));
        }
        for (FlowItemView view : this.fixedViews) {
            layoutFullSize(view);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are positioned during onMeasure; onLayout only records that a first pass has
        // happened.
        if (!this.laidOut) {
            this.laidOut = true;
        }
    }

    /**
     * Forces the next onMeasure past its cache.
     */
    private void markDirty() {
        this.layoutDirty = true;
        requestLayout();
    }

    /**
     * Fills immediately only when asked and after the first layout; otherwise the next measure
     * uses the stored offset.
     */
    public void setScrollOffset(int offset, boolean refresh) {
        if (this.scrollOffset != offset) {
            this.scrollOffset = offset;
            if (refresh && this.laidOut) {
                fillRange(offset, this.viewportSize);
            }
        }
    }

    public void setViewportSize(int viewportSize, boolean refresh) {
        if (this.viewportSize != viewportSize) {
            this.viewportSize = viewportSize;
            if (refresh && this.laidOut) {
                fillRange(this.scrollOffset, viewportSize);
            }
        }
    }

    /**
     * Linear search of the parked views; a view whose position detachView reset to -1 never
     * matches a real position.
     */
    private FlowItemView findRecycled(int position) {
        for (FlowItemView view : this.recycledViews) {
            if (view.getPosition() == position) {
                return view;
            }
        }
        return null;
    }

    /**
     * Keeps the attached run covering the window from start to start plus range; start 100 and
     * range 300 cover 100 to 400.
     */
    private void fillRange(int start, int range) {
        if (this.adapter == null) {
            return;
        }
        final int end = start + range;
        final ArrayList<FlowItemView> views = this.attachedViews;
        // Nothing attached yet, so the run is built from the adapter's hit test.
        if (views.size() == 0) {
            if (this.adapter.getItemCount() > 0) {
                fillFrom(start, end);
            }
            return;
        }
        // Both edges are read before trimming; this holds up because trimming a side (edge beyond
        // the window) and extending that side (edge inside it) exclude each other.
        int startEdge = getStartEdge(views.get(0));
        int endEdge = getEndEdge(views.get(views.size() - 1));

        // remove invisible items on top
        if (startEdge < start) {
            // Views ending before the window are detached with animation allowed and the run's
            // first position moves up.
            while (views.size() > 0 && getEndEdge(views.get(0)) < start) {
                detachView(0, true);
                this.firstPosition++;
            }
        }
        // remove invisible items on bottom
        if (endEdge > end) {
            for (int index = views.size() - 1; index >= 0 && getStartEdge(views.get(index)) > end; index--) {
                detachView(index, true);
                this.lastPosition--;
            }
        }
        // The window moved past every attached view, so the run is rebuilt rather than extended.
        if (views.size() == 0) {
            fillFrom(start, end);
            return;
        }
        // add visible items on top
        if (startEdge > start) {
            // Walks backwards; pos is the end edge of the previous item, so with the first view at
            // 150, margin 5 and start 100, the previous item ending at 145 is still attached.
            for (int position = this.firstPosition - 1; position >= 0; position--) {
                int pos = startEdge - this.adapter.getItemMarginStart(position + 1);
                if (pos <= start) {
                    break;
                }
                startEdge = pos - adapter.getItemLength(position);
                // firstPosition drops before attachView so the new view is inserted at index 0.
                this.firstPosition--;
                attachView(position, startEdge);
            }
        }
        // add visible items on bottom
        if (endEdge < end) {
            int itemCount = this.adapter.getItemCount();
            for (int position = this.lastPosition + 1; position < itemCount; position++) {
                // pos is the start edge of the next item; items starting at or past the window end
                // are not attached.
                int pos = endEdge + this.adapter.getItemMarginStart(position);
                if (pos >= end) {
                    break;
                }
                this.lastPosition++;
                attachView(position, pos);
                endEdge = pos + adapter.getItemLength(position);
            }
        }
    }

    private void fillFrom(int top, int bottom) {
        // Every attached view is recycled without animation, since the run restarts at a new
        // position.
        if (this.attachedViews.size() > 0) {
            for (int index = this.attachedViews.size() - 1; index >= 0; index--) {
                removeAttachedView(index);
            }
        }
        FlowAdapter adapter = this.adapter;
        int[] pair = adapter.findItemAt(top);
        // No item lies at the offset (it is past the content); the state check fails and nothing
        // is attached.
        if (pair == null) {
            Asserts.checkState(false);
            return;
        }
        this.firstPosition = pair[0];
        // Starts the run empty; each attach below raises lastPosition so the insertion index
        // equals the list size.
        this.lastPosition = this.firstPosition - 1;
        int startEdge = pair[1];
        int position = this.firstPosition;
        int itemCount = adapter.getItemCount();
        for (; position < itemCount; position++) {
            if (startEdge >= bottom) {
                break;
            }
            this.lastPosition++;
            attachView(position, startEdge);
            startEdge += adapter.getItemLength(position);
            startEdge += adapter.getItemMarginStart(position + 1);
        }
    }

    private FlowItemView attachView(int position, int startEdge) {
        FlowItemView view = obtainView(position, startEdge);
        // Callers must set firstPosition beforehand so this index lands at the right slot.
        this.attachedViews.add(position - this.firstPosition, view);
        return view;
    }

    private FlowItemView removeAttachedView(int index) {
        return detachView(index, false);
    }

    /**
     * With animate set, a view that still has an overlay and overlaps the window is parked with
     * position -1 instead of being pooled, so it stays in recycledViews.
     */
    private FlowItemView detachView(int index, boolean animate) {
        FlowItemView view = this.attachedViews.remove(index);
        if (animate
                && ViewAnimator.hasOverlay(view)
                && isInViewport(view)) {
            view.setPosition(-1);
            this.recycledViews.add(view);
        } else {
            recycleView(view);
        }
        return view;
    }

    /**
     * Tests overlap of the view's extent, as read from its transform helper, with the scroll
     * window along the active axis.
     */
    private boolean isInViewport(FlowItemView view) {
        ViewTransformHelper helper = ViewTransformHelper.getOrCreate(view);
        boolean inRange;
        if (this.vertical) {
            inRange = MathUtils.rangesOverlap(
                    helper.getTop2() + helper.getRotation(),
                    helper.getBottom2() + helper.getRotation(),
                    this.scrollOffset, this.scrollOffset + this.viewportSize);
        } else {
            inRange = MathUtils.rangesOverlap(
                    helper.getLeft2() + helper.getAlpha(),
                    helper.getRight2() + helper.getAlpha(),
                    this.scrollOffset, this.scrollOffset + this.viewportSize);
        }
        return inRange;
    }

    private void recycleView(FlowItemView view) {
        int viewType = view.b;
        // Views whose stored type is -1 are not pooled; only their animation is cancelled.
        if (viewType != -1) {
            ViewAnimator.clearOverlays(view);
            this.recycler.recycle(view, viewType);
        } else {
            ViewTransformHelper.cancelAnimation(view);
        }
    }

    private FlowItemView obtainView(int position, int startEdge) {
        // A parked view still showing this position is reused first, which keeps its state and
        // skips rebinding.
        FlowItemView view = findRecycled(position);
        if (view != null) {
            this.recycledViews.remove(view);
        }
        if (view == null) {
            int viewType;
            // Fixed positions get type -2, which isFullSpan detects; other positions use the
            // adapter's value, and only they are rebound.
            if (isFixedPosition(position)) {
                viewType = -2;
            } else {
                viewType = this.adapter.getItemSpacing(position);
            }

            view = this.recycler.obtain(viewType);
            if (!isFixedPosition(position)) {
                view = this.adapter.bindView(position, view);
            }
            view.setPosition(position);
            view.b = viewType;
        }
        // A reused view may already be a child, so it is added only when it has no parent.
        if (view.getParent() == null) {
            addView(view, Layouts.WRAP_CONTENT_PARAMS);
        }
        layoutView(view, startEdge);
        return view;
    }

    private void layoutView(FlowItemView view, int startEdge) {
        layoutViewAt(view, startEdge, false);
    }

    private void layoutViewAt(FlowItemView view, int startEdge, boolean animate) {

        // Runs for an explicit animation or for a view the animator already tracks; full-span
        // views are excluded.
        if (animate || this.animator.containsView(view)) {
            if (!isFullSpan(view)) {
                int delta;
                if (this.vertical) {
                    // Old edge minus new edge; a view at top 200 laid out at 250 gives -50, and a
                    // zero delta skips the animator.
                    delta = (view.getTop() - startEdge);
                } else {
                    delta = (view.getLeft() - startEdge);
                }
                if (delta != 0) {
                    this.animator.addViewDefault(view);
                    if (this.vertical) {
                        ViewTransformHelper.getOrCreate(view).rotationBy(delta);
                    } else {
                        ViewTransformHelper.getOrCreate(view).alphaBy(delta);
                    }
                    this.animator.addView(view);
                }
            }
        }

        int left, top, right, bottom;
        int position = view.getPosition();
        if (this.vertical) {
            left = getPaddingLeft();
            right = left + getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            // Main-axis length comes from the adapter, but parked views with position -1 keep
            // their measured size; the cross axis fills the padded area.
            int height = position != -1 ? this.adapter.getItemLength(position) : view.getMeasuredHeight();
            top = startEdge;
            bottom = top + height;
        } else {
            int width = position != -1 ? this.adapter.getItemLength(position) : view.getMeasuredWidth();
            top = getPaddingTop();
            left = startEdge;
            right = left + width;
            bottom = top + getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        }

        view.measure(
                MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
        view.layout(
                left,
                top,
                right,
                bottom);
    }

    /**
     * Fixed views keep their current main-axis edge; only their size is recomputed from the
     * adapter and the padding.
     */
    private void layoutFullSize(FlowItemView view) {
        int position = view.getPosition();
        int width, height;
        if (this.vertical) {
            width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            height = this.adapter.getItemLength(position);
        } else {
            width = this.adapter.getItemLength(position);
            height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        }

        view.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        int left = this.vertical ? getPaddingLeft() : getStartEdge(view);
        int top = this.vertical ? getStartEdge(view) : getPaddingTop();
        view.layout(
                left,
                top,
                left + width,
                top + height);
    }

    /**
     * A null decoration removes the entry; SparseArray.append is fastest when keys arrive in
     * increasing order.
     */
    public void setHeaderDecoration(int position, ViewAnimator decoration) {
        if (this.headerDecorations == null) {
            this.headerDecorations = new SparseArray<>();
        }
        if (decoration != null) {
            this.headerDecorations.append(position, decoration);
        } else {
            this.headerDecorations.remove(position);
        }
    }

    public void setFooterDecoration(int position, ViewAnimator decoration) {
        if (this.footerDecorations == null) {
            this.footerDecorations = new SparseArray<>();
        }
        if (decoration != null) {
            // Unlike headers, footer decorations also report changes through the shared listener.
            this.footerDecorations.append(position, decoration);
            decoration.getListeners().addListener(this.changeListener);
        } else {
            this.footerDecorations.remove(position);
        }
    }

    private ViewAnimator getHeaderDecoration(int position) {
        return this.headerDecorations != null ? this.headerDecorations.get(position) : null;
    }

    private ViewAnimator getFooterDecoration(int position) {
        return this.footerDecorations != null ? this.footerDecorations.get(position) : null;
    }

    /**
     * Rebind and re-layout all attached the views.
     */
    void refresh() {
        // Rebuilds the run over the current window; views are recycled and obtained again, so
        // non-fixed items are rebound.
        fillFrom(this.scrollOffset, this.scrollOffset + this.viewportSize);
    }

    void refreshItem(int position) {
        // Only a fixed view inside the attached run is rebound; the view bindView returns is not
        // used.
        FlowItemView view = getFixedView(position);
        if (view != null) {
            this.adapter.bindView(view.getPosition(), view);
        }
    }

    /**
     * Handles insertion of positions oldPos through newPos and returns the main-axis length added
     * before the attached run, or 0 for an empty range.
     */
    int shiftItems(int oldPos, int newPos, int relatedPos) {

        if (oldPos > newPos) {
            return 0;
        }

        FlowAdapter adapter = this.adapter;
        ArrayList<FlowItemView> views = this.attachedViews;

        // update view positions
        shiftPositions(oldPos, Integer.MAX_VALUE, newPos - oldPos + 1);

        int insertedHeight = 0;
        int skipped = 0;
        int headerHeight = 0;
        if (oldPos < this.firstPosition) {
            // inserted before the attached views: move all of them
            int count = newPos - oldPos + 1;
            int pos = oldPos + count;
            for (int i = oldPos; i < pos; i++) {
                headerHeight += adapter.getItemLength(i);
                headerHeight += adapter.getItemMarginStart(i);
            }
            this.firstPosition += count;
            this.lastPosition += count;
            fillViews(0, views.size() - 1, headerHeight, 0);
        } else if (views.size() > 0) {
            int endEdge = getEndEdge(views.get(views.size() - 1));
            int endOffset = this.scrollOffset + this.viewportSize;
            // New items can show only when the insertion falls within the run or the run ends
            // before the window end.
            if (oldPos <= this.lastPosition || endEdge <= endOffset) {

                ViewAnimator decoration = getHeaderDecoration(relatedPos);

                int startEdge;
                if (oldPos <= this.lastPosition) {
                    // location of the first inserted item
                    int relativePos = oldPos - this.firstPosition;
                    startEdge = getStartEdge(views.get(relativePos));
                    // The displaced view's edge already includes margin(newPos+1); swapping in
                    // margin(oldPos) gives the first new item's start, unchanged when every margin
                    // is equal.
                    startEdge += adapter.getItemMarginStart(oldPos);
                    startEdge -= adapter.getItemMarginStart(newPos + 1);
                    // length of the inserted items
                    for (int i = oldPos; i <= newPos; i++) {
                        insertedHeight += adapter.getItemLength(i);
                        insertedHeight += adapter.getItemMarginStart(i);
                    }
                    // move the following views down
                    skipped = fillViewsAnimated(oldPos - this.firstPosition,
                            Integer.MAX_VALUE,
                            insertedHeight,
                            getStartEdge(views.get(0)),
                            true,
                            decoration == null ? 0 : decoration.getCount());
                } else {
                    // Insertion after the run: new items continue from the last view's end.
                    startEdge = endEdge + adapter.getItemMarginStart(oldPos);
                }
                // add new items
                int offset = 0;
                // Attaches inserted items only while they start inside the window; offset counts
                // how many were attached.
                for (int i = oldPos; i <= newPos && startEdge < endOffset; i++, offset++) {
                    attachView(i, startEdge);
                    startEdge += adapter.getItemLength(i);
                    startEdge += adapter.getItemMarginStart(i + 1);
                }
                this.lastPosition += offset;
                // animate the inserted views with the decoration
                if (decoration != null) {
                    decoration.enableOffset(150);
                    // Reuses relatedPos as the index over the newly attached inserted views, which
                    // are added to the decoration.
                    relatedPos = oldPos - this.firstPosition;
                    int endPos = Math.min(this.lastPosition, newPos) - this.firstPosition;
                    while (relatedPos <= endPos) {
                        decoration.addView(views.get(relatedPos));
                        relatedPos++;
                    }
                    decoration.disableOffset();
                }
            }
        }
        // move the recycled views after the inserted range
        shiftViewsAfter(newPos, skipped, headerHeight + insertedHeight);
        markDirty();

        return headerHeight;
    }

    /**
     * Handles removal of positions oldPos through newPos and returns {length removed before the
     * run, scroll correction}, or null for an empty range.
     */
    int[] removeItems(int oldPos, int newPos, int relatedPos) {
        if (oldPos > newPos) {
            return null;
        }

        FlowAdapter adapter = this.adapter;
        ArrayList<FlowItemView> views = this.attachedViews;
        // remove useless recycle pool items
        for (int i = this.recycledViews.size() - 1; i >= 0; i--) {
            if (MathUtils.isInRange(this.recycledViews.get(i).getPosition(),
                    oldPos, newPos)) {
                recycleView(this.recycledViews.remove(i));
            }
        }
        // update view positions
        shiftPositions(newPos + 1, Integer.MAX_VALUE, oldPos - newPos - 1);

        int topChangedSize = 0;
        int headerHeight = 0;
        int footerChangedSize = 0;
        int removedHeight = 0;
        if (oldPos < this.firstPosition) {
            // Negative count of removed items before the run: with the first position at 10,
            // removing 4–6 gives 4 - 7 = -3 and removing 8–12 gives -2.
            topChangedSize = oldPos - Math.min(this.firstPosition, newPos + 1);
            this.firstPosition += topChangedSize;
            this.lastPosition += topChangedSize;
            // New adapter start of the first position minus the current edge, so the run moves up
            // by the removed length without animation.
            headerHeight = adapter.getItemStart(this.firstPosition) - getStartEdge(views.get(0));
            fillViews(0, views.size() - 1, headerHeight, 0);
        }
        int deltaPos = oldPos + topChangedSize;
        // Maps the removed range to attached indices after the shift; first 10 and last 20 with
        // removal 8–12 become 8–18, giving indices 0 through 2.
        int fromPos = Math.max(this.firstPosition, deltaPos) - this.firstPosition;
        int deltaPos2 = newPos + topChangedSize;
        int toPos = Math.min(this.lastPosition, deltaPos2) - this.firstPosition;
        if (fromPos <= toPos) {
            // get removed element's location sum
            if (fromPos > 0) {
                // removedHeight becomes the end of whatever precedes the removed block minus the
                // last removed view's end, e.g. 200 - 350 = -150.
                removedHeight = getEndEdge(views.get(fromPos - 1));
            } else if (this.firstPosition > 0) {
                int prevPos = this.firstPosition - 1;
                removedHeight = adapter.getItemStart(prevPos) + adapter.getItemLength(prevPos);
            } else {
                removedHeight = 0;
            }
            removedHeight -= getEndEdge(views.get(toPos));
            // add footer decoration views to container
            ViewAnimator decoration = getFooterDecoration(relatedPos);
            // With a footer decoration, removed views go to the decoration in reverse order and
            // may be parked to finish animating.
            boolean hasAnim = decoration != null;
            if (decoration != null) {
                decoration.enableOffset(0);
                for (int i = toPos; i >= fromPos; i--) {
                    decoration.addView(views.get(i));
                }
                decoration.disableOffset();
            }
            // remove irrelevant items
            int bottomEdge = getEndEdge(views.get(views.size() - 1));
            for (int i = toPos; i >= fromPos; i--) {
                detachView(i, hasAnim);
            }
            this.lastPosition -= toPos - fromPos + 1;
            // update footer-located view's locations
            footerChangedSize = fillViewsAnimated(fromPos,
                    Integer.MAX_VALUE,
                    removedHeight,
                    bottomEdge,
                    true,
                    decoration == null ? 0 : decoration.getCount());
        }
        // Parked views after the removed range move by the same total.
        shiftViewsAfter(oldPos, footerChangedSize, headerHeight + removedHeight);
        markDirty();

        // scroll offset, scroll range delta
        int delta = this.scrollOffset + this.viewportSize + headerHeight;
        delta -= views.size() > 0 ? getEndEdge(views.get(views.size() - 1))
                : adapter.computeTotalLength() - adapter.getItemMarginStart(this.lastPosition + 1);
        delta -= this.adapter.getItemMarginStart(this.lastPosition + 1);

        // A positive gap becomes a negative scroll correction capped by scrollOffset; with scroll
        // 60, the 100 gap returns -60.
        return new int[]{headerHeight, delta > 0 ? -Math.min(this.scrollOffset, delta) : 0};
    }

    /**
     * Applies the same renumbering to parked, fixed and attached views so lookups by position stay
     * consistent.
     */
    private void shiftPositions(int oldPosition, int newPosition, int delta) {
        shiftPositionsIn(this.recycledViews, oldPosition, newPosition, delta);
        shiftPositionsIn(this.fixedViews, oldPosition, newPosition, delta);
        shiftPositionsIn(this.attachedViews, oldPosition, newPosition, delta);
    }

    private void shiftPositionsIn(ArrayList<FlowItemView> views, int oldPosition, int newPosition, int delta) {
        if (delta == 0) {
            return;
        }
        for (FlowItemView view : views) {
            if (MathUtils.isInRange(view.getPosition(), oldPosition, newPosition)) {
                view.setPosition(view.getPosition() + delta);
            }
        }
    }

    /**
     * @param startPosition Inclusive
     * @param endPosition   Inclusive
     */
    private int fillViews(int startPosition, int endPosition, int delta, int pivot) {
        return fillViewsAnimated(startPosition, endPosition, delta, pivot, false, 0);
    }

    /**
     * Moves attached views at indices startPosition through endPosition by delta; MAX_VALUE and
     * MIN_VALUE bounds also park views leaving the window and attach entering ones from pivot;
     * returns the number parked.
     */
    private int fillViewsAnimated(int startPosition, int endPosition, int delta, int pivot, boolean animate, int offset) {
        ArrayList<FlowItemView> views = this.attachedViews;
        FlowAdapter adapter = this.adapter;
        int itemCount = adapter.getItemCount();
        int startOffset = this.scrollOffset;
        int endOffset = this.scrollOffset + this.viewportSize;

        int removed = 0;
        ArrayList<FlowItemView> updateViews = new ArrayList<>();
        if (delta > 0) {
            // to bottom
            int position = Math.min(endPosition, views.size() - 1);
            int first = Math.max(startPosition, 0);
            while (position >= first) {
                updateViews.add(views.get(position));
                position--;
            }
            // remove out-of-viewport views from bottom
            if (endPosition == Integer.MAX_VALUE) {
                for (int pos = views.size() - 1; pos >= startPosition; pos--) {
                    FlowItemView view = views.get(pos);
                    // Parked views stay in updateViews, so they are still moved by delta as they
                    // leave.
                    if (getStartEdge(view) + delta < endOffset) {
                        break;
                    }
                    views.remove(pos);
                    this.recycledViews.add(view);
                    removed++;
                    this.lastPosition--;
                }
            }
            // attach views coming into the viewport on top
            if (startPosition == Integer.MIN_VALUE) {
                while (this.firstPosition > 0) {
                    // location is the end edge of the item before the run; each attached item's
                    // start edge becomes the next pivot.
                    int location = pivot - adapter.getItemMarginStart(this.firstPosition);
                    if (location + delta <= startOffset) {
                        break;
                    }
                    this.firstPosition--;
                    pivot = location - adapter.getItemLength(this.firstPosition);
                    updateViews.add(attachView(this.firstPosition, pivot));
                }
            }
        } else {
            // to top
            int pos = Math.max(startPosition, 0);
            int last = Math.min(endPosition, views.size() - 1);
            while (pos <= last) {
                updateViews.add(views.get(pos));
                pos++;
            }
            // remove out-of-viewport views from top
            if (startPosition == Integer.MIN_VALUE) {
                while (endPosition >= 0) {
                    FlowItemView view = views.get(0);
                    if (getEndEdge(view) + delta > startOffset) {
                        break;
                    }
                    views.remove(0);
                    this.recycledViews.add(view);
                    this.firstPosition++;
                    removed++;
                }
            }
            // attach views coming into the viewport on bottom
            if (endPosition == Integer.MAX_VALUE) {
                while (this.lastPosition < itemCount - 1) {
                    // location is the next item's start after pivot; it is attached there and
                    // moved by delta below.
                    int location = adapter.getItemMarginStart(this.lastPosition + 1) + pivot;
                    if (location + delta >= endOffset) {
                        break;
                    }
                    this.lastPosition++;
                    updateViews.add(attachView(this.lastPosition, location));
                    pivot = location + adapter.getItemLength(this.lastPosition);
                }
            }
        }
        // The animator offset applies only while these views are laid out.
        if (animate) {
            this.animator.enableOffset(offset);
        }

        for (FlowItemView view : updateViews) {
            // Each view goes to its current edge plus delta, which animates from the old edge when
            // animate is set.
            layoutViewAt(view, getStartEdge(view) + delta, animate);
        }
        if (animate) {
            this.animator.disableOffset();
        }
        return removed;
    }

    private void shiftViewsAfter(int position, int skip, int delta) {
        // Scans parked views from the end, excluding the last skip entries.
        int left = this.recycledViews.size() - 1 - skip;
        for (int pos = left; pos >= 0; pos--) {
            FlowItemView view = this.recycledViews.get(pos);
            if (view.getPosition() > position) {
                layoutView(view, getStartEdge(view) + delta);
            }
        }
    }

    private int getStartEdge(FlowItemView view) {
        return this.vertical ? view.getTop() : view.getLeft();
    }

    private int getEndEdge(FlowItemView view) {
        return this.vertical ? view.getBottom() : view.getRight();
    }

    private boolean isFullSpan(FlowItemView view) {
        // -2 is the type obtainView gives fixed positions.
        return view.b == -2;
    }

    private boolean isFixedPosition(int position) {
        for (FlowItemView view : this.fixedViews) {
            if (view.getPosition() == position) {
                return true;
            }
        }
        return false;
    }

    public FlowItemView getFixedView(int position) {
        // Searches fixedViews only when the position is attached and its attached view is full
        // span.
        if (position >= 0
                && position >= this.firstPosition
                && position <= this.lastPosition
                && isFullSpan(this.attachedViews.get(position - this.firstPosition))) {
            for (FlowItemView view : this.fixedViews) {
                if (view.getPosition() == position) {
                    return view;
                }
            }
        }
        return null;
    }

    public void setAdapter(FlowAdapter adapter) {
        if (this.adapter != adapter) {
            // Only a swap between two non-null adapters rebuilds at once; setting or clearing an
            // adapter waits for the next measure.
            boolean needsRefresh = this.adapter != null && adapter != null;
            this.adapter = adapter;
            markDirty();
            if (needsRefresh) {
                refresh();
            }
        }
    }
}
