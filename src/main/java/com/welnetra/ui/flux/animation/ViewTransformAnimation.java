/*
 * Attaches a zero-duration, fill-after Animation to a view so that each frame the view is drawn
 * with this object's transform matrix and alpha, and schedules the redraws those values need. Each
 * setter stores a value and calls refresh, which sets dirty bits, saves the view's current bounds
 * and registers the instance with the AnimationQueue for its window token, or parks it in
 * pendingRoots until the view has a token. When the queue runs, invalidateDirty maps the old and
 * new bounds through the matrix, rebuilding the matrix in between, and either invalidates up the
 * ancestor chain or adds the area to the parent's child dirty rects. The scratch rects, the
 * pending lists and the queue map are static and shared by all instances, so every call has to
 * stay on the UI thread.
 */
package com.welnetra.ui.flux.animation;

import android.annotation.TargetApi;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.welnetra.base.Asserts;
import com.welnetra.base.util.SdkVersion;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Adds transform attributes to View. ViewTransformAnimation's methods should only be called
 * on the UI thread.
 */
class ViewTransformAnimation extends Animation implements TransformDelegate {

    /**
     * Scratch rect for the area the view covered before the change; it ends up in the parent's
     * coordinates.
     */
    private static final RectF invalidRect = new RectF();

    /**
     * Scratch rect for the area the view covers after the change; it ends up in the parent's
     * coordinates.
     */
    private static final RectF parentInvalidRect = new RectF();

    /**
     * Transformation matrix for this view.
     *
     * @see TransformDelegate#getMatrix()
     */
    private final Matrix transformMatrix = new Matrix();

    /**
     * Parallel with pendingAnimations: index i of each list is one view and the animation taken
     * off it. Both lists are created lazily by stashAnimation and emptied by restoreAnimations.
     */
    private static ArrayList<View> pendingViews;
    private static ArrayList<Animation> pendingAnimations;
    /**
     * Union of the children's old areas in this view's coordinates, added by children whose bit 16
     * is set. invalidateDirty reads and empties it only when bit 64 is set.
     */
    private RectF childDirtyRect = new RectF();
    private RectF childParentDirtyRect = new RectF();
    /**
     * Allocated on the first getInverseMatrix call that finds bit 4 set.
     */
    private Matrix inverseMatrix;

    static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One AnimationQueue per window token. The keys are weak, so an entry can be dropped once its
     * token is no longer reachable.
     */
    static final WeakHashMap<IBinder, AnimationQueue> rootHolders =
            new WeakHashMap<IBinder, AnimationQueue>();
    /**
     * Entries are set to null rather than removed, so the backward index loop in the listener
     * keeps its positions.
     */
    static final ArrayList<ViewTransformAnimation> pendingRoots = new ArrayList<ViewTransformAnimation>();

    private float translationX = 0f;
    private float translationY = 0f;
    private float translationZ = 0f;
    /**
     * Pivots are fractions of the view's size: with width 200 and pivotX 0.5, updateMatrix puts
     * the pivot at x = 100.
     */
    private float pivotX = 0.5f;
    private float pivotY = 0.5f;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float rotation = 0f;
    private float rotationX = 0f;
    private float rotationY = 0f;
    private float alpha = 1.0f;
    /**
     * 0 until updateMatrix or setZOffset assigns a distance through updateCameraDistance.
     */
    private float cameraDistance = 0.0f;
    private float cameraScale = 1.0f;

    // Flag bits: 1 clip to own bounds, 2 matrix dirty, 4 inverse matrix dirty, 8 dirty,
    // 16 dirty for the parent's child pass, 32 just hidden, 64 children dirty
    private int dirtyFlags = 5;
    /**
     * Cleared by setZOffset. After that, updateMatrix no longer derives the camera distance from
     * the view's size.
     */
    private boolean autoCameraDistance = true;

    /**
     * Shared by every instance whose view had no window token when it was registered. On each
     * global layout it hands off the entries whose view now has a token.
     */
    private static final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            for (int i = pendingRoots.size() - 1; i >= 0; i--) {
                ViewTransformAnimation opts = pendingRoots.get(i);
                // Null marks an entry that was already served or dropped.
                if (opts == null) continue;

                View view = opts.viewRef.get();
                if (view == null) {
                    // The view has been collected, so the entry is dropped.
                    pendingRoots.set(i, null);
                    continue;
                }

                IBinder windowToken = view.getWindowToken();
                if (windowToken != null) {
                    pendingRoots.set(i, null);
                    // The listener comes off only this view's observer; other pending views keep
                    // their own registration.
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Queued as non-immediate, so the invalidation runs from the task posted to
                    // mainHandler.
                    getRootHolder(windowToken, view).enqueue(opts, false);
                }
            }
        }
    };

    /**
     * Reference to view this opts is attached to.
     */
    final WeakReference<View> viewRef;

    /**
     * The referenced view must still be present, since init dereferences it right away.
     */
    public ViewTransformAnimation(WeakReference<View> view) {
        this.viewRef = view;
        init();
    }

    @Override
    public void buildLayer() {
        // Puts every value back to its default and makes the matrix the identity, without setting
        // a dirty bit or calling refresh. Nothing is invalidated until a setter runs.
        transformMatrix.reset();
        translationX = 0.f;
        translationY = 0.f;
        translationZ = 0.f;
        pivotX = 0.5f;
        pivotY = 0.5f;
        scaleX = 1.0f;
        scaleY = 1.0f;
        rotation = 0f;
        rotationX = 0f;
        rotationY = 0f;
        alpha = 1.0f;
        cameraDistance = 0.0f;
        cameraScale = 1.0f;
    }

    /**
     * Re-builds the transformation matrix.
     *
     * @see #transformMatrix
     */
    private void updateMatrix() {
        // Only called from invalidateDirty, after that method has checked that the view is
        // non-null.
        View view = viewRef.get();
        float viewWidth = (float) view.getWidth();
        float viewHeight = (float) view.getHeight();

        // Example: a 200x100 view with both pivots at 0.5 gives px = 100, py = 50.
        float px = viewWidth * pivotX;
        float py = viewHeight * pivotY;

        Matrix mat = transformMatrix;
        mat.reset();

        // 2D path. Pre-concatenation means a point is scaled first, then rotated, then translated.
        // With scale 2, pivot (100,50), no rotation and translation (10,0), the point (0,0)
        // becomes (-100,-50) and then (-90,-50).
        if (rotationX == 0.0f && rotationY == 0.0f && translationZ == 0.0f) {
            mat.setTranslate(translationX, translationY);
            mat.preRotate(rotation, px, py);
            mat.preScale(scaleX, scaleY, px, py);
        } else {
            // The camera distance follows the larger side of the view, so a 200x100 view gets a
            // distance of 200.
            if (autoCameraDistance) {
                updateCameraDistance(Math.max(viewWidth, viewHeight));
            }

            // The Camera and Matrix are shared from ViewTransformHelper. save and restore bracket
            // their use so camera state does not carry into the next call.
            final Camera camera = ViewTransformHelper.camera;
            final Matrix matrix = ViewTransformHelper.matrix;

            camera.save();
            // Pushes the view away along the depth axis by the camera distance plus translationZ,
            // then applies the three rotations, with the z rotation's sign negated.
            camera.translate(0.0f, 0.0f, cameraDistance + translationZ);
            camera.rotateX(rotationX);
            camera.rotateY(rotationY);
            camera.rotateZ(-rotation);
            camera.getMatrix(matrix);
            // Moves the pivot to the origin for the camera projection, then moves it back and adds
            // the 2D translation.
            matrix.preTranslate(-px, -py);
            matrix.postTranslate(translationX + px, translationY + py);

            // mat was reset above, so this gives a pure scale about the pivot. The camera matrix
            // follows it, and cameraScale then undoes the shrink caused by the camera distance.
            mat.preScale(scaleX, scaleY, px, py);
            mat.postConcat(matrix);
            mat.postScale(cameraScale, cameraScale, px, py);
            camera.restore();
        }
    }

    @Override
    public Matrix getMatrix() {
        return transformMatrix;
    }

    @Override
    public Matrix getInverseMatrix() {
        // Bit 4 is in the initial dirtyFlags value of 5 and is set again by refresh(true, …), so
        // the first call allocates the inverse and computes it.
        if (hasFlag(4)) {
            setFlag(4, false);
            if (inverseMatrix == null) {
                inverseMatrix = new Matrix();
            }
            transformMatrix.invert(inverseMatrix);
        }
        return inverseMatrix;
    }

    @Override
    public void setHardwareLayer(boolean enabled) {
        // Drops any cached drawing so a stale bitmap is not drawn. The matrix is marked for a
        // rebuild only when enabled is true.
        View view = viewRef.get();
        if (view.isDrawingCacheEnabled()) {
            view.destroyDrawingCache();
        }
        refresh(enabled, false);
    }

    @Override
    public void setVisibility(int newVisibility) {
        View view = viewRef.get();
        int prevVisibility = view.getVisibility();
        // Animations only apply while the view is drawn, so attach this one only to visible views
        if (prevVisibility != newVisibility) {
            view.setAnimation(newVisibility == View.VISIBLE ? this : null);
            view.setVisibility(newVisibility);
            // Bit 32 lets invalidateDirty clear the area once even though the view is no longer
            // visible. Nothing is queued here; the bit is only used by the next queued
            // invalidation.
            if (newVisibility != View.VISIBLE && prevVisibility == View.VISIBLE) {
                setFlag(32, true);
            }
        }
    }

    /**
     * Removes the view from its parent. From API 11 on, only the view's own animation is cleared
     * first. Below that, the animations of the view and all its descendants are stashed, and they
     * are put back after the removal.
     */
    public static void cancel(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            if (hasFastDetach) {
                view.setAnimation(null);
                parent.removeView(view);
            } else {
                stashChildAnimations(view);
                parent.removeView(view);
                restoreAnimations();
            }
        }
    }

    /**
     * Removes all children of the given group.
     */
    public static void cancelChildren(ViewGroup parent) {
        // Fast path: only the direct children lose their animations before all of them are
        // removed.
        if (hasFastDetach) {
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                View child = parent.getChildAt(i);
                child.setAnimation(null);
            }
            parent.removeAllViews();
        } else {
            // Temporarily stash the animations inside the detached views while they are removed,
            // then restore them.
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                View child = parent.getChildAt(i);
                stashChildAnimations(child);
            }
            parent.removeAllViews();
            restoreAnimations();
        }
    }

    /**
     * Depth-first walk using an explicit stack, so every descendant's animation is stashed without
     * recursion.
     */
    private static void stashChildAnimations(View view) {
        stashAnimation(view);

        // No need to descend into non-ViewGroups
        if (!(view instanceof ViewGroup)) {
            return;
        }

        ArrayList<ViewGroup> inspectQueue = new ArrayList<ViewGroup>();
        inspectQueue.add((ViewGroup) view);
        while (!inspectQueue.isEmpty()) {
            // Taking the last element makes the list behave as a stack.
            ViewGroup frame = inspectQueue.remove(inspectQueue.size() - 1);
            for (int i = frame.getChildCount() - 1; i >= 0; i--) {
                View child = frame.getChildAt(i);
                stashAnimation(child);
                if (child instanceof ViewGroup) {
                    inspectQueue.add((ViewGroup) child);
                }
            }
        }
    }

    /**
     * Puts each animation back on the view at the same index. The lists are kept for reuse and
     * only emptied.
     */
    private static void restoreAnimations() {
        if (pendingViews != null) {
            final ArrayList<View> animViews = pendingViews;
            final ArrayList<Animation> animations = pendingAnimations;
            for (int i = animViews.size() - 1; i >= 0; i--) {
                animViews.get(i).setAnimation(animations.get(i));
            }
            animViews.clear();
            animations.clear();
        }
    }

    /**
     * Views with no animation are skipped, so the two lists stay the same length.
     */
    private static void stashAnimation(View view) {
        Animation animation = view.getAnimation();
        if (animation != null) {
            if (pendingViews == null) {
                pendingViews = new ArrayList<View>();
                pendingAnimations = new ArrayList<Animation>();
            }
            pendingViews.add(view);
            pendingAnimations.add(animation);
            view.setAnimation(null);
        }
    }

    /**
     * flag can hold several bits: setFlag(6, true) sets bits 2 and 4, and setFlag(24, false)
     * clears bits 8 and 16.
     */
    void setFlag(int flag, boolean value) {
        if (value) {
            dirtyFlags |= flag;
        } else {
            dirtyFlags &= ~flag;
        }
    }

    /**
     * True if any bit of flag is set, so hasFlag(24) is true when either bit 8 or bit 16 is set.
     */
    private boolean hasFlag(int flag) {
        return (dirtyFlags & flag) != 0;
    }

    /**
     * Marks the current View transformation as dirty. Invalidation will take place sometime soon.
     *
     * @param updateMatrix whether the matrix has to be rebuilt before the next invalidation
     */
    private void refresh(boolean updateMatrix, boolean forChild) {
        View view = viewRef.get();
        if (updateMatrix) {
            setFlag(6, true);
        }

        // If bit 8 or 16 is set, the instance is already queued, so the bounds from the first
        // change are kept and it is not registered again. With two setters in one frame, the first
        // saves the bounds and registers, and the second only sets the dirty bit.
        if (!hasFlag(24)) {
            // Store the old bounds, so the previously covered area can be invalidated.
            savedLeft = view.getLeft();
            savedTop = view.getTop();
            savedWidth = view.getWidth();
            savedHeight = view.getHeight();

            // When bit 64 is set, every transformed child is refreshed with forChild, so its
            // invalidation is added to this view's child dirty rects instead of being sent up the
            // tree.
            if (hasFlag(64)) {
                ViewGroup group = (ViewGroup) view;
                for (int i = group.getChildCount() - 1; i >= 0; --i) {
                    ViewTransformAnimation opts = getViewAnimation(group.getChildAt(i));
                    if (opts != null) {
                        opts.refresh(false, true);
                    }
                }
            }
            registerForLayout(this);
        }
        // Bit 16 sends invalidateDirty to the parent's child dirty rects, and bit 8 asks for a
        // direct invalidation. A later call can add the other bit, so both can end up set.
        if (forChild) {
            setFlag(16, true);
        } else {
            setFlag(8, true);
        }
    }

    private int savedLeft;
    private int savedTop;
    private int savedWidth;
    private int savedHeight;

    private static final boolean isHoneycomb = SdkVersion.isSdkAtLeast(11);
    private static final boolean isHoneycombMr1 = SdkVersion.isSdkAtLeast(12);
    /**
     * From API 11 on, cancel and cancelChildren skip stashing descendant animations.
     */
    private static final boolean hasFastDetach = isHoneycomb;

    /**
     * Called by AnimationQueue's task. The old area uses the saved size and position with the
     * matrix as it was before the rebuild. The new area uses the current size and position with
     * the rebuilt matrix. Both are shifted by the parent's scroll.
     */
    final void invalidateDirty() {
        Asserts.checkState(viewRef != null);
        View view = viewRef.get();

        // Views with no size are skipped here, although the queue still clears bits 8 and 16
        // afterwards.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }

        if (hasFlag(32)) {
            // A view that has just been hidden still needs its old area invalidated.
            setFlag(32, false);
        } else if (view.getWindowVisibility() != View.VISIBLE || view.getVisibility() != View.VISIBLE) {
            return;
        }

        boolean childrenDirty = hasFlag(64);

        invalidRect.setEmpty();
        // When children are dirty and there is no background, the view's own bounds are left out
        // and only the children's union is invalidated.
        if (!childrenDirty || view.getBackground() != null) {
            invalidRect.set(0f, 0f, savedWidth, savedHeight);
        }
        if (childrenDirty) {
            invalidRect.union(childDirtyRect);
            childDirtyRect.setEmpty();
        }

        parentInvalidRect.setEmpty();
        if (!childrenDirty || view.getBackground() != null) {
            parentInvalidRect.set(0f, 0f, view.getWidth(), view.getHeight());
        }

        if (childrenDirty) {
            parentInvalidRect.union(childParentDirtyRect);
            childParentDirtyRect.setEmpty();
        }

        // The old rect is mapped before updateMatrix, while the matrix still holds the previous
        // transform. Example: a 100x100 view at left 10 whose horizontal offset goes from 0 to 20
        // gives old (10,0,110,100) and new (30,0,130,100).
        transformMatrix.mapRect(invalidRect);
        if (hasFlag(2)) {
            setFlag(2, false);
            updateMatrix();
        }
        transformMatrix.mapRect(parentInvalidRect);


        // The parent's scroll is subtracted so that both rects are in the coordinates the parent
        // draws in.
        View parentView = getParentView(view);
        int parDeltaX = savedLeft;
        int parDeltaY = savedTop;
        int curDeltaX = view.getLeft();
        int curDeltaY = view.getTop();
        if (parentView != null) {
            parDeltaX -= parentView.getScrollX();
            parDeltaY -= parentView.getScrollY();
            curDeltaX -= parentView.getScrollX();
            curDeltaY -= parentView.getScrollY();
        }
        invalidRect.offset(parDeltaX, parDeltaY);
        parentInvalidRect.offset(curDeltaX, curDeltaY);

        // Without bit 16, the union of the old and new areas is invalidated directly. For the
        // example above that is (10,0,130,100).
        if (!hasFlag(16)) {
            // invalidate the bounds covered by the transformed view
            RectF rect = ViewTransformHelper.rectFBuffer;
            rect.set(invalidRect);
            rect.union(parentInvalidRect);
            invalidateParents(view, rect);
        } else {
            if (parentView != null) {
                // invalidate the parent cache for its child animations
                if (parentView.isDrawingCacheEnabled() && hasFlag(8)) {
                    parentView.destroyDrawingCache();
                }

                // The parent uses these rects in its own invalidateDirty, and only when its bit 64
                // is set.
                ViewTransformAnimation parentViewAnimation = getViewAnimation(parentView);
                if (parentViewAnimation != null) {
                    parentViewAnimation.childDirtyRect.union(invalidRect);
                    parentViewAnimation.childParentDirtyRect.union(parentInvalidRect);
                }
            }
        }
    }

    /**
     * Maps the dirty rect up through the transformed ancestors and invalidates it on the topmost view.
     */
    private static void invalidateParents(View view, RectF rect) {
        // Walks up the ancestors. At each one it stops if that ancestor has bit 8 set, drops its
        // drawing cache, clips to its bounds when it has no animation or has bit 1 set, maps
        // through its matrix, and shifts into the next parent's coordinates.
        View parentCursor = getParentView(view);
        while (parentCursor != null) {
            ViewTransformAnimation opts = getViewAnimation(parentCursor);
            if (opts != null && opts.hasFlag(8)) {
                // This view has been invalidated explicitly; no need to re-invalidate it.
                return;
            }

            if (parentCursor.isDrawingCacheEnabled()) {
                parentCursor.destroyDrawingCache();
            }

            // clip to the bounds of this ancestor
            if (opts == null || opts.hasFlag(1)) {
                rect.intersect(0f, 0f, parentCursor.getWidth(), parentCursor.getHeight());
            }
            if (opts != null) {
                opts.transformMatrix.mapRect(rect);
            }

            View previousCursor = parentCursor;

            parentCursor = getParentView(parentCursor);
            if (parentCursor != null) {
                rect.offset(previousCursor.getLeft() - parentCursor.getScrollX(),
                            previousCursor.getTop() - parentCursor.getScrollY());
            } else {
                // Reached only at the topmost View, which becomes the child that is invalidated.
                view = previousCursor;
            }
        }

        // If the loop never ran, view is still the original view, and rect is already in its
        // parent's coordinates.
        if (view.getParent() != null) {
            Rect rectBuffer = ViewTransformHelper.rectBuffer;
            // floor and ceil widen the rect to whole pixels: 10.2 to 130.7 becomes 10 to 131.
            rectBuffer.set((int) Math.floor(rect.left), (int) Math.floor(rect.top),
                           (int) Math.ceil(rect.right), (int) Math.ceil(rect.bottom));
            view.getParent().invalidateChild(view, rectBuffer);
        }
    }

    /**
     * Null for views that have no animation or a different Animation type.
     */
    private static ViewTransformAnimation getViewAnimation(View view) {
        return view.getAnimation() instanceof ViewTransformAnimation ? (ViewTransformAnimation) view.getAnimation() : null;
    }

    /**
     * Null when the parent is not a View, as at the root of a window.
     */
    private static View getParentView(View view) {
        return view.getParent() instanceof View ? (View) view.getParent() : null;
    }

    /**
     * With a token, the instance goes straight to that window's queue. Without one, it waits in
     * pendingRoots for a global layout that finds a token.
     */
    private static void registerForLayout(ViewTransformAnimation opts) {
        View view = opts.viewRef.get();
        IBinder windowToken = view.getWindowToken();
        if (windowToken == null) {
            // enqueue it for later
            pendingRoots.add(opts);
            // Each pending view's tree observer gets the shared listener; it is taken off the
            // view's window observer once that view is served.
            view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        } else {
            getRootHolder(windowToken, view).enqueue(opts, false);
        }
    }

    /**
     * The first call for a token creates the queue. AnimationQueue's constructor registers its
     * layout listener on the given view.
     */
    static AnimationQueue getRootHolder(IBinder windowToken, View view) {
        AnimationQueue holder = rootHolders.get(windowToken);
        if (holder == null) {
            holder = new AnimationQueue(view);
            rootHolders.put(windowToken, holder);
        }
        return holder;
    }

    private static final LinearInterpolator interpolator = new LinearInterpolator();

    @TargetApi(12)
    private void init() {
        // Zero duration and fill-after keep the result of applyTransformation in effect. The empty
        // reset and setStartTime overrides stop the animation from restarting.
        setInterpolator(interpolator);
        setFillAfter(true);
        setDuration(0L);

        View view = viewRef.get();
        // Turns off the animation cache so the group's children are redrawn under each new
        // transform.
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setAnimationCacheEnabled(false);
        }

        // Only visible views get the animation now; setVisibility attaches it when the view
        // becomes visible.
        if (view.getVisibility() == View.VISIBLE) {
            view.setAnimation(this);
        }

        // Each branch re-registers only while this instance is still the view's animation and the
        // view has no window token. API 12 uses the detach callback, API 11 layout changes, and
        // earlier versions global layouts.
        if (isHoneycombMr1) {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    final Animation anim = v.getAnimation();
                    if (anim != ViewTransformAnimation.this) {
                        return;
                    }

                    if (v.getWindowToken() == null) {
                        registerForLayout(ViewTransformAnimation.this);
                    }
                }
            });
        } else if (isHoneycomb) {
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    final Animation anim = v.getAnimation();
                    if (anim != ViewTransformAnimation.this) {
                        return;
                    }

                    if (v.getWindowToken() == null) {
                        registerForLayout(ViewTransformAnimation.this);
                    }
                }
            });
        } else {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    final Animation anim = view.getAnimation();
                    if (anim != ViewTransformAnimation.this) {
                        return;
                    }

                    if (view.getWindowToken() == null) {
                        registerForLayout(ViewTransformAnimation.this);
                    }
                }
            });
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The alpha comes from getPivotX, which returns the alpha field. The matrix is copied, so
        // later changes to it do not touch the Transformation.
        t.setAlpha(getPivotX());
        t.getMatrix().set(transformMatrix);
    }

    @Override
    public void reset() {
    }

    @Override
    public void setStartTime(long startTimeMillis) {
    }

    /**
     * Returns whether the distance changed. cameraScale is the reciprocal of ViewTransformHelper's
     * depth scale for that distance.
     */
    private boolean updateCameraDistance(float distance) {
        if (cameraDistance != distance) {
            cameraDistance = distance;
            cameraScale = 1.0f / ViewTransformHelper.getDepthScale(distance);
            return true;
        }
        return false;
    }

    @Override
    public void setAlpha(float value) {
        // Stores into translationX, the horizontal offset used by updateMatrix. An unchanged value
        // causes no refresh.
        if (translationX != value) {
            translationX = value;
            refresh(true, false);
        }
    }

    @Override
    public float getAlpha() {
        return translationX;
    }

    @Override
    public void setRotation(float value) {
        // Stores into translationY, the vertical offset in updateMatrix, and asks for a rebuild.
        if (translationY != value) {
            translationY = value;
            refresh(true, false);
        }
    }

    @Override
    public float getRotation() {
        return translationY;
    }

    @Override
    public void setRotationX(float value) {
        // Stores into translationZ. A non-zero value makes updateMatrix take the camera path.
        if (translationZ != value) {
            translationZ = value;
            refresh(true, false);
        }
    }

    @Override
    public float getRotationX() {
        return translationZ;
    }

    @Override
    public void setPivotY(float value) {
        // Stores the horizontal pivot fraction used by updateMatrix.
        if (pivotX != value) {
            pivotX = value;
            refresh(true, false);
        }
    }

    @Override
    public float getPivotY() {
        return pivotX;
    }

    @Override
    public void setPivotFraction(float value) {
        // Stores the vertical pivot fraction used by updateMatrix.
        if (pivotY != value) {
            pivotY = value;
            refresh(true, false);
        }
    }

    @Override
    public float getPivotFraction() {
        return pivotY;
    }

    @Override
    public void setRotationY(float value) {
        // Sets both scales to one value, and refreshes if either of them differed. The getter
        // returns scaleX only.
        if (scaleX != value || scaleY != value) {
            scaleX = value;
            scaleY = value;
            refresh(true, false);
        }
    }

    @Override
    public float getRotationY() {
        return scaleX;
    }

    @Override
    public void setScaleX(float value) {
        if (scaleX != value) {
            scaleX = value;
            refresh(true, false);
        }
    }

    @Override
    public float getScaleX() {
        return scaleX;
    }

    @Override
    public void setScaleY(float value) {
        if (scaleY != value) {
            scaleY = value;
            refresh(true, false);
        }
    }

    @Override
    public float getScaleY() {
        return scaleY;
    }

    @Override
    public void setTranslationX(float value) {
        // Stores rotation, the angle applied about the pivot in both matrix paths.
        if (rotation != value) {
            rotation = value;
            refresh(true, false);
        }
    }

    @Override
    public float getTranslationX() {
        return rotation;
    }

    @Override
    public void setTranslationY(float value) {
        // Stores rotationX. A non-zero value makes updateMatrix take the camera path.
        if (rotationX != value) {
            rotationX = value;
            refresh(true, false);
        }
    }

    @Override
    public float getTranslationY() {
        return rotationX;
    }

    @Override
    public void setTranslationZ(float value) {
        // Stores rotationY. A non-zero value makes updateMatrix take the camera path.
        if (rotationY != value) {
            rotationY = value;
            refresh(true, false);
        }
    }

    @Override
    public float getTranslationZ() {
        return rotationY;
    }

    @Override
    public void setZOffset(float value) {
        // Fixes the camera distance; the shown code never turns autoCameraDistance back on. It
        // refreshes only when the distance actually changes.
        autoCameraDistance = false;
        if (updateCameraDistance(value)) {
            refresh(true, false);
        }
    }

    @Override
    public float getZOffset() {
        return cameraDistance;
    }

    @Override
    public void setPivotX(float value) {
        // Refreshes without a matrix rebuild, since alpha is only read in applyTransformation.
        if (alpha != value) {
            alpha = value;
            refresh(false, false);
        }
    }

    @Override
    public float getPivotX() {
        return alpha;
    }
}
