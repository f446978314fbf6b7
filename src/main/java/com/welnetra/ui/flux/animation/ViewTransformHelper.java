package com.welnetra.ui.flux.animation;

import android.annotation.SuppressLint;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.welnetra.base.app.App;
import com.welnetra.base.app.StateListener;
import com.welnetra.base.util.SdkVersion;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

@SuppressLint("InlinedApi")
public final class ViewTransformHelper {

    /**
     * Both caches hold their view keys weakly, and each helper reaches its view only through a
     * WeakReference, so a view no longer referenced elsewhere can drop out of the map. A view
     * counts as tracked exactly while it is a key here.
     */
    static final WeakHashMap<View, ViewTransformHelper> instances;
    /**
     * Per-view creation flags read by getOrCreate. They only affect a helper that does not exist
     * yet, since an existing helper is returned unchanged.
     */
    static final WeakHashMap<View, Integer> layerFlags;

    private static int layerNone;
    private static int layerSoftware;
    private static int layerHardware;

    private static final boolean honeycombOrLater = Build.VERSION.SDK_INT >= 11;

    private static final StateListener clearListener;

    static {
        // Before API 11 the View layer constants cannot be read, so plain 0, 1 and 2 are used. On
        // that path they are only compared against layerNone.
        if (Build.VERSION.SDK_INT >= 11) {
            layerNone = View.LAYER_TYPE_NONE;
            layerSoftware = View.LAYER_TYPE_SOFTWARE;
            layerHardware = View.LAYER_TYPE_HARDWARE;
        }
        else {
            layerNone = 0;
            layerSoftware = 1;
            layerHardware = 2;
        }

        instances = new WeakHashMap<>(128);
        layerFlags = new WeakHashMap<>(32);

        // Drop all cached helpers and flags when the app reports state 6
        clearListener = new StateListener() {

            @Override
            public void onStateChanged(int state) {
                // State 6 empties both caches. Helpers obtained afterwards are new ones, with a
                // request count of 0 and default modes.
                if (state == 6) {
                    instances.clear();
                    layerFlags.clear();
                }
            }
        };

        // Registration runs once, when the class is first initialised.
        App.stateRegistry.getObservable().register(clearListener);
    }

    /**
     * hierarchyMode 2 is the only mode in which adjustLayerRequest applies the layer. During
     * propagation, modes 0 and 2 use the resolved type and any other mode skips the children.
     */
    protected int hierarchyMode;
    protected int layerMode;
    protected int propagationMode;
    /**
     * Last applied layer state. updateLayer compares against it so that only a change reaches the
     * views.
     */
    protected boolean hardwareLayer;

    /**
     * Balance of adjustLayerRequest(true) and adjustLayerRequest(false) calls. It may go below
     * zero, and any value of 0 or less counts as no request.
     */
    private int requestCount;

    private final TransformDelegate delegate;
    private final WeakReference<View> viewRef;

    private static final float[] pointBuffer = new float[2];

    /**
     * Whether the device supports native transform animations.
     */
    public static final boolean nativeTransformSupported =
            SdkVersion.isSdkAtLeast(11);

    public static final boolean hasHoneycombMr1 =
            SdkVersion.isSdkAtLeast(12);

    /**
     * Helper and delegate share the same WeakReference to the host view.
     */
    private ViewTransformHelper(TransformDelegate delegate, WeakReference<View> hostView) {
        hierarchyMode = 0;
        hardwareLayer = false;
        requestCount = 0;

        this.delegate = delegate;
        this.viewRef = hostView;
    }

    /**
     * The host view, or null once it has been collected.
     */
    public View getView() {
        return viewRef.get();
    }

    /**
     * The current transformation matrix.
     */
    public Matrix getMatrix() {
        return (getView() != null) ? delegate.getMatrix() : null;
    }

    /**
     * The inverse of the current transformation matrix.
     */
    public Matrix getInverseMatrix() {
        return (getView() != null) ? delegate.getInverseMatrix() : null;
    }

    /**
     * Same as {@link #setHardwareLayer(boolean)} with false.
     */
    public ViewTransformHelper clearHardwareLayer() {
        return setHardwareLayer(false);
    }

    /**
     * Forwards the hardware layer flag to the delegate.
     *
     * @param enabled the flag passed to the delegate
     */
    public ViewTransformHelper setHardwareLayer(boolean enabled) {
        if (getView() != null)
            delegate.setHardwareLayer(enabled);

        return this;
    }

    /**
     * Asks the delegate to build the layer of the host view.
     */
    public ViewTransformHelper buildLayer() {
        if (getView() != null)
            delegate.buildLayer();

        return this;
    }

    /**
     * Returns the host view's left coordinate.
     */
    public int getLeft2() {
        // Requires a reachable host view. Once the view has been collected this throws
        // NullPointerException instead of returning a default.
        return getView().getLeft();
    }

    /**
     * Returns the host view's top coordinate.
     */
    public int getTop2() {
        return getView().getTop();
    }

    /**
     * Returns the host view's right coordinate.
     */
    public int getRight2() {
        return getView().getRight();
    }

    /**
     * Returns the host view's bottom coordinate.
     */
    public int getBottom2() {
        return getView().getBottom();
    }

    // Maps the layer mode to a view layer type; before API 11 only none or software is used
    private int resolveLayerType() {
        int type;

        if (honeycombOrLater)
            switch (layerMode) {
                // Modes 0, 1 and unknown values give a hardware layer, 2 software and 3 none.
                case 0:
                case 1:
                    type = layerHardware;
                    break;
                case 2:
                    type = layerSoftware;
                    break;
                case 3:
                    type = layerNone;
                    break;
                default:
                    type = layerHardware;
            }
        else
            type = (layerMode == 1) ? layerNone : layerSoftware;

        return type;
    }

    private void updateLayer(boolean hasLayerRequest) {
        // Only a change between having and not having a request touches the views. Through
        // adjustLayerRequest, counts going 0 to 1 or 1 to 0 act, while 1 to 2 or 2 to 1 do
        // nothing.
        if (hardwareLayer == hasLayerRequest)
            return;

        hardwareLayer = hasLayerRequest;
        final int type;
        final View view;

        if (hasLayerRequest)
            type = resolveLayerType();
        else
            type = layerNone;

        view = viewRef.get();

        // propagationMode 0 sets only the host view, 1 its direct children and 2 every leaf below
        // it. Any other value records the new state without touching a view.
        switch (propagationMode) {
            case 0:
                setViewLayerType(view, type);
                break;
            case 1:
                propagateLayerType(view, type);
                break;
            case 2:
                propagateLayerTypeChildren(view, type);
                break;
        }
    }

    private void propagateLayerType(View host, int hostLayerType) {
        if (host instanceof ViewGroup) {

            ViewGroup parent = (ViewGroup) host;
            int layerType;
            View child;

            // Children are visited from last to first. The check is on the host, not the child, so
            // a tracked host's helper decides the type for every child, and hostLayerType is used
            // only when the host is untracked.
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                child = parent.getChildAt(i);

                if (ViewTransformHelper.isTracked(host)) {
                    // Let the host's helper resolve the layer type
                    ViewTransformHelper helper = ViewTransformHelper.getOrCreate(host);

                    switch (helper.hierarchyMode) {
                        case 0:
                            layerType = helper.resolveLayerType();
                            break;
                        case 2:
                            layerType = hasLayerRequest() ?
                                    helper.resolveLayerType() :
                                    layerNone;
                            break;
                        default:
                            continue;
                    }
                }
                else
                    layerType = hostLayerType;

                // The ViewGroup host itself gets no layer type here; only its direct children do.
                setViewLayerType(child, layerType);
            }
        }
        else
            setViewLayerType(host, hostLayerType);
    }

    /**
     * Recurses down to the leaves. Only views that are not ViewGroups receive a layer type, and
     * group views at any depth keep theirs.
     */
    private void propagateLayerTypeChildren(View host, int hostLayerType) {
        if (host instanceof ViewGroup) {

            ViewGroup parent = (ViewGroup) host;
            int layerType;
            View child;

            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                child = parent.getChildAt(i);

                if (ViewTransformHelper.isTracked(host)) {
                    ViewTransformHelper helper = ViewTransformHelper.getOrCreate(host);

                    switch (helper.hierarchyMode) {
                        case 0:
                            layerType = helper.resolveLayerType();
                            break;
                        case 2:
                            // Uses this helper's request count, not the host helper's, to choose
                            // between the resolved type and none.
                            layerType = hasLayerRequest() ?
                                    helper.resolveLayerType() :
                                    layerNone;
                            break;
                        default:
                            continue;
                    }
                }
                else
                    layerType = hostLayerType;

                // Each child is handed the type decided at this level and, if it is a group,
                // applies the same rule to its own children.
                propagateLayerTypeChildren(child, layerType);
            }
        }
        else
            setViewLayerType(host, hostLayerType);
    }

    @SuppressLint("NewApi")
    private void setViewLayerType(View view, int layerType) {
        // Before API 11 the drawing cache serves as the layer. Any type other than none turns it
        // on, and invalidate makes the change show.
        if (honeycombOrLater)
            view.setLayerType(layerType, null);
        else {
            view.setDrawingCacheEnabled(layerType != layerNone);
            view.invalidate();
        }
    }

    /**
     * Convenience method for increasing or decreasing the layer request count.
     */
    public void adjustLayerRequest(boolean set) {
        if (set)
            requestCount++;
        else
            requestCount--;

        // Counting happens in every mode, but layers are only updated when hierarchyMode is 2. In
        // other modes the count is still read by propagateLayerTypeChildren.
        if (hierarchyMode == 2)
            updateLayer(hasLayerRequest());
    }

    private boolean hasLayerRequest() {
        return requestCount > 0;
    }

    /**
     * Passes the given view to {@link ViewTransformAnimation#cancel(View)}.
     */
    public static void cancelAnimation(final View view) {
        // Null views are ignored.
        if (view != null)
            ViewTransformAnimation.cancel(view);
    }

    /**
     * Passes the given group to {@link ViewTransformAnimation#cancelChildren(ViewGroup)}.
     */
    public static void cancelAnimation(final ViewGroup group) {
        // Overloads are chosen by the static type at compile time, so a ViewGroup held in a View
        // variable goes to the single-view overload.
        if (group != null)
            ViewTransformAnimation.cancelChildren(group);
    }

    /**
     * Sets the visibility through the view's delegate if the view is tracked, else
     * through {@link View#setVisibility(int)}.
     *
     * @param view The target view.
     * @param visibility One of the possible {@link View} visibility states.
     * @see View
     */
    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            // Untracked views go straight to View.setVisibility, and no helper is created for them
            // here.
            if (ViewTransformHelper.isTracked(view))
                ViewTransformHelper.getOrCreate(view).delegate.setVisibility(visibility);
            else
                view.setVisibility(visibility);
        }
    }

    /**
     * Writes the transformed bounds of the view, in parent coordinates, into the given rect.
     */
    public static void getBoundingRect(View view, RectF rectBuffer) {
        Matrix matrix = null;

        // A running ViewTransformAnimation takes precedence. Otherwise the view's native matrix is
        // used from API 11, and below API 11 the layout bounds are returned.
        if (ViewTransformHelper.hasTransformAnimation(view))
            matrix = ViewTransformHelper.getOrCreate(view).getMatrix();
        else if (ViewTransformHelper.nativeTransformSupported)
            matrix = NativeTransformDelegate.getViewMatrix(view);

        // The matrix maps the view's local bounds, then the offset moves them into parent
        // coordinates. Example: a 100x50 view at left 10, top 20, scaled by 2 about its top-left
        // corner, maps to (0, 0, 200, 100) and ends as (10, 20, 210, 120).
        if (matrix != null && !matrix.isIdentity()) {
            rectBuffer.set(0, 0, view.getWidth(), view.getHeight());
            matrix.mapRect(rectBuffer);
            rectBuffer.offset(view.getLeft(), view.getTop());
        }
        else
            rectBuffer.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /**
     * Returns the existing {@link ViewTransformHelper} for the view or creates a new one.
     *
     * @param view to which this {@link ViewTransformHelper} will be bound
     */
    public static ViewTransformHelper getOrCreate(View view) {
        // A null view is rejected here rather than stored as a key.
        if (view == null)
            throw new RuntimeException("View can't be null");
        else {
            final Integer flags = layerFlags.get(view);
            // Views without stored flags use 0, which selects the native delegate from API 11 on.
            return ViewTransformHelper.obtainInstance(view, (flags != null) ? flags : 0);
        }
    }

    /**
     * Checks if the given {@link View} has a {@link ViewTransformHelper} attached.
     *
     * @param host the view to check
     */
    public static boolean isTracked(View host) {
        return ViewTransformHelper.instances.containsKey(host);
    }

    /**
     * Checks if the given {@link View} has a {@link ViewTransformAnimation} set.
     *
     * @param host the view to check
     */
    public static boolean hasTransformAnimation(View host) {
        // Compares the exact class, so subclasses of ViewTransformAnimation are not recognised.
        return host.getAnimation() != null && host.getAnimation().getClass() == ViewTransformAnimation.class;
    }

    /**
     * Creates and stores a helper only on the first call for a view; later calls return the stored
     * helper whatever the flags.
     */
    private static ViewTransformHelper obtainInstance(View view, int layerFlags) {
        ViewTransformHelper helper = instances.get(view);

        if (helper == null) {
            helper = createInstance(layerFlags, view);
            instances.put(view, helper);
        }

        return helper;
    }

    private static ViewTransformHelper createInstance(int layerFlags, View view) {
        final WeakReference<View> hostView = new WeakReference<>(view);
        final TransformDelegate delegate;

        // Below API 11 the animation-based delegate is always used. On API 11 exactly, flag bit 1
        // also selects it. From API 12 flag bit 1 has no effect and the native delegate is used.
        if (!nativeTransformSupported)
            delegate = new ViewTransformAnimation(hostView);
        else {
            if (hasFlag(layerFlags, 1) && !hasHoneycombMr1)
                delegate = new ViewTransformAnimation(hostView);
            else
                delegate = new NativeTransformDelegate(hostView);
        }

        return new ViewTransformHelper(delegate, hostView);
    }

    private static boolean hasFlag(int layerFlags, int flag) {
        return (layerFlags & flag) != 0;
    }

    /**
     * Sets the alpha.
     */
    public ViewTransformHelper setAlpha(float alpha) {
        if (getView() != null)
            delegate.setAlpha(alpha);

        return this;
    }

    /**
     * The alpha, or 0 without a host view.
     */
    public float getAlpha() {
        // Getters report 0, or 0.5 for the pivot fraction, once the host is gone. The *By methods
        // then compute from that value while the setters do nothing.
        return (getView() != null) ? delegate.getAlpha() : 0f;
    }

    /**
     * Sets the rotation of the host view around the Z axis.
     */
    public ViewTransformHelper setRotation(float rotation) {
        if (getView() != null)
            delegate.setRotation(rotation);

        return this;
    }

    /**
     * The rotation of the host view around the Z axis.
     */
    public float getRotation() {
        return (getView() != null) ? delegate.getRotation() : 0f;
    }

    /**
     * Sets the rotation of the host view around the X axis.
     */
    public ViewTransformHelper setRotationX(float rotationX) {
        if (getView() != null)
            delegate.setRotationX(rotationX);

        return this;
    }

    /**
     * The rotation of the host view around the X axis.
     */
    public float getRotationX() {
        return (getView() != null) ? delegate.getRotationX() : 0f;
    }

    /**
     * Sets the rotation of the host view around the Y axis.
     */
    public ViewTransformHelper setRotationY(float rotationY) {
        if (getView() != null)
            delegate.setRotationY(rotationY);

        return this;
    }

    /**
     * The rotation of the host view around the Y axis.
     */
    public float getRotationY() {
        return (getView() != null) ? delegate.getRotationY() : 0f;
    }

    /**
     * Sets the scale along the X axis.
     */
    public ViewTransformHelper setScaleX(float scaleX) {
        if (getView() != null)
            delegate.setScaleX(scaleX);

        return this;
    }

    /**
     * The scale along the X axis.
     */
    public float getScaleX() {
        // With no host view the scale reads as 0, not 1.
        return (getView() != null) ? delegate.getScaleX() : 0f;
    }

    /**
     * Sets the scale along the Y axis.
     */
    public ViewTransformHelper setScaleY(float scaleY) {
        if (getView() != null)
            delegate.setScaleY(scaleY);

        return this;
    }

    /**
     * The scale along the Y axis.
     */
    public float getScaleY() {
        return (getView() != null) ? delegate.getScaleY() : 0f;
    }

    /**
     * Sets the translation along the X axis.
     */
    public ViewTransformHelper setTranslationX(float translationX) {
        if (getView() != null) {
            delegate.setTranslationX(translationX);
        }

        return this;
    }

    /**
     * Translation along the X axis.
     */
    public float getTranslationX() {
        return (getView() != null) ? delegate.getTranslationX() : 0f;
    }

    /**
     * Sets the translation along the Y axis.
     */
    public ViewTransformHelper setTranslationY(float translationY) {
        if (getView() != null) {
            delegate.setTranslationY(translationY);
        }

        return this;
    }

    /**
     * Translation along the Y axis.
     */
    public float getTranslationY() {
        return (getView() != null) ? delegate.getTranslationY() : 0f;
    }

    /**
     * Sets the translation along the Z axis.
     */
    public ViewTransformHelper setTranslationZ(float translationZ) {
        if (getView() != null) {
            delegate.setTranslationZ(translationZ);
        }

        return this;
    }

    /**
     * Translation along the Z axis.
     */
    public float getTranslationZ() {
        return (getView() != null) ? delegate.getTranslationZ() : 0f;
    }

    /**
     * Sets the x location of the point around which the view is rotated and scaled.
     */
    public ViewTransformHelper setPivotX(float pivotX) {
        if (getView() != null)
            delegate.setPivotX(pivotX);

        return this;
    }

    /**
     * The x location of the point around which the view is rotated and scaled.
     */
    public float getPivotX() {
        return (getView() != null) ? delegate.getPivotX() : 0f;
    }

    /**
     * Sets the y location of the point around which the view is rotated and scaled.
     */
    public ViewTransformHelper setPivotY(float pivotY) {
        if (getView() != null)
            delegate.setPivotY(pivotY);

        return this;
    }

    /**
     * The y location of the point around which the view is rotated and scaled.
     */
    public float getPivotY() {
        return (getView() != null) ? delegate.getPivotY() : 0f;
    }

    /**
     * Sets the pivot fraction of the point around which the view is rotated and scaled.
     */
    public ViewTransformHelper setPivotFraction(float factor) {
        if (getView() != null)
            delegate.setPivotFraction(factor);

        return this;
    }

    /**
     * The pivot fraction of the point around which the view is rotated and scaled,
     * or 0.5 without a host view.
     */
    public float getPivotFraction() {
        return (getView() != null) ? delegate.getPivotFraction() : 0.5f;
    }

    /**
     * Sets the host's view's width. This method doesn't use {@link View#setRight(int)},
     * it sets the {@link ViewGroup.LayoutParams#width} instead.
     */
    public ViewTransformHelper setWidth(float width) {
        final View host = getView();
        ViewGroup.LayoutParams params;
        int targetWidth;
        if (host != null) {
            params = host.getLayoutParams();
            targetWidth = Math.round(width);

            // Nothing happens when params are missing or already hold the rounded width. The layer
            // is turned off before the size changes, and params are changed in place, so
            // requestLayout is what makes the new width take effect.
            if (params != null && params.width != targetWidth) {
                delegate.setHardwareLayer(false);
                params.width = targetWidth;
                host.requestLayout();
            }
        }

        return this;
    }

    /**
     * The host view's width in pixels. If view's params are not resolved and set
     * to {@link ViewGroup.LayoutParams#MATCH_PARENT} or {@link ViewGroup.LayoutParams#WRAP_CONTENT}
     * the width will be 0.
     */
    public float getWidth() {
        final View host = getView();
        float width;
        int realWidth;

        if (host != null) {
            // A measured width wins. Before measurement only an explicit positive params.width is
            // used, so MATCH_PARENT and WRAP_CONTENT, both negative, read as 0. Example: an
            // unmeasured MATCH_PARENT view given widthBy(40) ends with an explicit width of 40.
            realWidth = host.getMeasuredWidth();

            if (realWidth <= 0) {
                final ViewGroup.LayoutParams params = host.getLayoutParams();
                if (params != null && params.width > 0)
                    realWidth = params.width;
                else
                    realWidth = 0;
            }
            width = realWidth;
        }
        else
            width = 0f;

        return width;
    }

    /**
     * Sets the host's view's height. This method doesn't use {@link View#setBottom(int)},
     * it sets the {@link ViewGroup.LayoutParams#height} instead.
     */
    public ViewTransformHelper setHeight(float height) {
        final View host = getView();
        ViewGroup.LayoutParams params;
        int targetHeight;
        if (host != null) {
            params = host.getLayoutParams();
            targetHeight = Math.round(height);

            if (params != null && params.height != targetHeight) {
                delegate.setHardwareLayer(false);
                params.height = targetHeight;
                host.requestLayout();
            }
        }

        return this;
    }

    /**
     * The host view's height in pixels. If view's params are not resolved and set
     * to {@link ViewGroup.LayoutParams#MATCH_PARENT} or {@link ViewGroup.LayoutParams#WRAP_CONTENT}
     * the height will be 0.
     */
    public float getHeight() {
        final View host = getView();
        float height;
        int realHeight;
        if (host != null) {
            // Same rule as getWidth: measured height first, then a positive params.height, else 0.
            realHeight = host.getMeasuredHeight();
            if (realHeight <= 0) {
                final ViewGroup.LayoutParams params = host.getLayoutParams();
                if (params != null && params.height > 0)
                    realHeight = params.height;
                else
                    realHeight = 0;
            }
            height = realHeight;
        }
        else
            height = 0f;

        return height;
    }

    /**
     * Sets the host's view's left margin.
     */
    public ViewTransformHelper setLeftMargin(float leftMargin) {
        final View host = getView();
        ViewGroup.MarginLayoutParams params;
        int margin;

        if (host != null) {
            // The layout params must be MarginLayoutParams or null; any other type makes the cast
            // throw ClassCastException.
            params = (ViewGroup.MarginLayoutParams) host.getLayoutParams();
            margin = Math.round(leftMargin);

            // Set again through setLayoutParams so the parent lays the view out with the new
            // margin. Unchanged or missing params also skip turning off the layer.
            if (params != null && params.leftMargin != margin) {
                delegate.setHardwareLayer(false);
                params.leftMargin = margin;
                host.setLayoutParams(params);
            }
        }

        return this;
    }

    /**
     * The left margin of the view or 0 if no margin is defined.
     */
    public float getLeftMargin() {
        final View host = getView();
        ViewGroup.MarginLayoutParams params;

        if (host != null) {
            // Same cast as the setter, with the same requirement on the params type.
            params = (ViewGroup.MarginLayoutParams) host.getLayoutParams();

            if (params != null)
                return params.leftMargin;
        }

        return 0f;
    }

    /**
     * Sets the host's view's top margin.
     */
    public ViewTransformHelper setTopMargin(float topMargin) {
        final View host = getView();
        ViewGroup.MarginLayoutParams params;
        int margin;

        if (host != null) {
            params = (ViewGroup.MarginLayoutParams) host.getLayoutParams();
            margin = Math.round(topMargin);

            if (params != null && params.topMargin != margin) {
                delegate.setHardwareLayer(false);
                params.topMargin = margin;
                host.setLayoutParams(params);
            }
        }

        return this;
    }

    /**
     * The top margin of the view or 0 if no margin is defined.
     */
    public float getTopMargin() {
        final View host = getView();
        ViewGroup.MarginLayoutParams params;

        if (host != null) {
            params = (ViewGroup.MarginLayoutParams) host.getLayoutParams();

            if (params != null)
                return params.topMargin;
        }

        return 0f;
    }

    /**
     * Sets the host's view's right margin.
     */
    public ViewTransformHelper setRightMargin(float rightMargin) {
        final View host = getView();
        ViewGroup.MarginLayoutParams params;
        int margin;

        if (host != null) {
            params = (ViewGroup.MarginLayoutParams) host.getLayoutParams();
            margin = Math.round(rightMargin);

            if (params != null && params.rightMargin != margin) {
                delegate.setHardwareLayer(false);
                params.rightMargin = margin;
                host.setLayoutParams(params);
            }
        }

        return this;
    }

    /**
     * The right margin of the view or 0 if no margin is defined.
     */
    public float getRightMargin() {
        final View host = getView();
        ViewGroup.MarginLayoutParams params;

        if (host != null) {
            params = (ViewGroup.MarginLayoutParams) host.getLayoutParams();

            if (params != null)
                return params.rightMargin;
        }

        return 0f;
    }

    /**
     * Sets the host's view's bottom margin.
     */
    public ViewTransformHelper setBottomMargin(float bottomMargin) {
        final View host = getView();
        ViewGroup.MarginLayoutParams params;
        int margin;

        if (host != null) {
            params = (ViewGroup.MarginLayoutParams) host.getLayoutParams();
            margin = Math.round(bottomMargin);

            if (params != null && params.bottomMargin != margin) {
                delegate.setHardwareLayer(false);
                params.bottomMargin = margin;
                host.setLayoutParams(params);
            }
        }

        return this;
    }

    /**
     * The bottom margin of the view or 0 if no margin is defined.
     */
    public float getBottomMargin() {
        final View host = getView();
        ViewGroup.MarginLayoutParams params;

        if (host != null) {
            params = (ViewGroup.MarginLayoutParams) host.getLayoutParams();

            if (params != null)
                return params.bottomMargin;
        }

        return 0f;
    }

    /**
     * The x location to which the view should be scrolled.
     */
    public ViewTransformHelper setScrollX(float scrollX) {
        final View host = getView();

        if (host != null) {
            // The other axis keeps its current offset. Values are rounded to whole pixels, so
            // steps below 0.5 are lost. Example: scrollXBy(0.4) from 10 computes 10.4, rounds back
            // to 10, and repeated calls never move.
            host.scrollTo(Math.round(scrollX), (int) getScrollY());
            host.invalidate();
        }

        return this;
    }

    /**
     * The x location to which the view content is scrolled.
     */
    public float getScrollX() {
        final View host = getView();
        return (host != null) ? host.getScrollX() : 0f;
    }

    /**
     * The y location to which the view should be scrolled.
     */
    public ViewTransformHelper setScrollY(float scrollY) {
        final View host = getView();

        if (host != null) {
            host.scrollTo((int) getScrollX(), Math.round(scrollY));
            host.invalidate();
        }

        return this;
    }

    /**
     * The y location to which the view content is scrolled.
     */
    public float getScrollY() {
        final View host = getView();
        return (host != null) ? host.getScrollY() : 0f;
    }

    /**
     * Sets the left padding of the host view.
     */
    public ViewTransformHelper setPaddingLeft(float paddingLeft) {
        final View host = getView();

        if (host != null) {
            // The layer is turned off on every call, even when the padding does not change.
            delegate.setHardwareLayer(false);
            host.setPadding(Math.round(paddingLeft), host.getPaddingTop(),
                    host.getPaddingRight(), host.getPaddingBottom());
        }

        return this;
    }

    /**
     * The left padding of the view.
     */
    public float getPaddingLeft() {
        final View host = getView();
        return (host != null) ? host.getPaddingLeft() : 0f;
    }

    /**
     * Sets the top padding of the host view.
     */
    public ViewTransformHelper setPaddingTop(float paddingTop) {
        final View host = getView();

        if (host != null) {
            delegate.setHardwareLayer(false);
            host.setPadding(host.getPaddingLeft(), Math.round(paddingTop),
                    host.getPaddingRight(), host.getPaddingBottom());
        }

        return this;
    }

    /**
     * The top padding of the view.
     */
    public float getPaddingTop() {
        final View host = getView();
        return (host != null) ? host.getPaddingTop() : 0f;
    }

    /**
     * Sets the right padding of the host view.
     */
    public ViewTransformHelper setPaddingRight(float paddingRight) {
        final View host = getView();

        if (host != null) {
            delegate.setHardwareLayer(false);
            host.setPadding(host.getPaddingLeft(), host.getPaddingTop(),
                    Math.round(paddingRight), host.getPaddingBottom());
        }

        return this;
    }

    /**
     * The right padding of the view.
     */
    public float getPaddingRight() {
        final View host = getView();
        return (host != null) ? host.getPaddingRight() : 0f;
    }

    /**
     * Sets the bottom padding of the host view.
     */
    public ViewTransformHelper setPaddingBottom(float paddingBottom) {
        final View host = getView();

        if (host != null) {
            delegate.setHardwareLayer(false);
            host.setPadding(host.getPaddingLeft(), host.getPaddingTop(),
                    host.getPaddingRight(), Math.round(paddingBottom));
        }

        return this;
    }

    /**
     * The bottom padding of the view.
     */
    public float getPaddingBottom() {
        final View host = getView();
        return (host != null) ? host.getPaddingBottom() : 0f;
    }

    /**
     * Sets the z offset of the host view.
     */
    public ViewTransformHelper setZOffset(float zOffset) {
        if (getView() != null)
            delegate.setZOffset(zOffset);

        return this;
    }

    /**
     * The z offset of the host view.
     */
    public float getZOffset() {
        return (getView() != null) ? delegate.getZOffset() : 0f;
    }

    /**
     * Changes the alpha by the given value.
     *
     * @param by the value to add to the current alpha
     */
    public ViewTransformHelper alphaBy(float by) {
        // The sum is passed on without clamping; any range limit is left to the delegate.
        return setAlpha(getAlpha() + by);
    }

    /**
     * Changes the rotation around the Z axis.
     *
     * @param by the value to add to the current rotation around Z axis.
     */
    public ViewTransformHelper rotationBy(float by) {
        return setRotation(getRotation() + by);
    }

    /**
     * Changes the rotation around the X axis.
     *
     * @param by the value to add to the current rotation around X axis.
     */
    public ViewTransformHelper rotationXBy(float by) {
        return setRotationX(getRotationX() + by);
    }

    /**
     * Changes the rotation around the Y axis.
     *
     * @param by the value to add to the current rotation around Y axis.
     */
    public ViewTransformHelper rotationYBy(float by) {
        return setRotationY(getRotationY() + by);
    }

    /**
     * Changes the scale along the X axis.
     *
     * @param by the value to add to the scale along the X axis
     */
    public ViewTransformHelper scaleXBy(float by) {
        return setScaleX(getScaleX() + by);
    }

    /**
     * Changes the scale along the Y axis.
     *
     * @param by the value to add to the scale along the Y axis
     */
    public ViewTransformHelper scaleYBy(float by) {
        return setScaleY(getScaleY() + by);
    }

    /**
     * Changes the translation along the X axis.
     *
     * @param by the value to add to the translation along the X axis
     */
    public ViewTransformHelper translationXBy(float by) {
        return setTranslationX(getTranslationX() + by);
    }

    /**
     * Changes the translation along the Y axis.
     *
     * @param by the value to add to the translation along the Y axis
     */
    public ViewTransformHelper translationYBy(float by) {
        return setTranslationY(getTranslationY() + by);
    }

    /**
     * Changes the translation along the Z axis.
     *
     * @param by the value to add to the translation along the Z axis
     */
    public ViewTransformHelper translationZBy(float by) {
        return setTranslationZ(getTranslationZ() + by);
    }

    /**
     * Changes the z offset by the given value.
     */
    public ViewTransformHelper zOffsetBy(float z) {
        return setZOffset(getZOffset() + z);
    }

    /**
     * Changes the x location of the point around which the view is rotated and scaled.
     *
     * @param by the value to add to the x location of the point around which the view is rotated and scaled
     */
    public ViewTransformHelper pivotXBy(float by) {
        return setPivotX(getPivotX() + by);
    }

    /**
     * Changes the y location of the point around which the view is rotated and scaled.
     *
     * @param by the value to add to the y location of the point around which the view is rotated and scaled
     */
    public ViewTransformHelper pivotYBy(float by) {
        return setPivotY(getPivotY() + by);
    }

    /**
     * Changes the pivot fraction of the point around which the view is rotated and scaled.
     *
     * @param by the value to add to the pivot fraction of the point around which the view is rotated and scaled
     */
    public ViewTransformHelper pivotFractionBy(float by) {
        return setPivotFraction(getPivotFraction() + by);
    }

    /**
     * Changes the host view's width by the given value.
     *
     * @param by the value to add to the host view's width in pixels
     */
    public ViewTransformHelper widthBy(float by) {
        // Width is stored as whole pixels, so steps smaller than 0.5 are rounded away on every
        // call and do not accumulate; the same holds for margins and padding.
        return setWidth(getWidth() + by);
    }

    /**
     * Changes the host view's height by the given value.
     *
     * @param by the value to add to the host view's height in pixels
     */
    public ViewTransformHelper heightBy(float by) {
        return setHeight(getHeight() + by);
    }

    /**
     * Changes the x location to which the view content is scrolled.
     *
     * @param by the value to add to the x location to which the view content is scrolled
     */
    public ViewTransformHelper scrollXBy(float by) {
        return setScrollX(getScrollX() + by);
    }

    /**
     * Changes the y location to which the view content is scrolled.
     *
     * @param by the value to add to the y location to which the view content is scrolled
     */
    public ViewTransformHelper scrollYBy(float by) {
        return setScrollY(getScrollY() + by);
    }

    /**
     * Changes the view's left margin by the given value.
     *
     * @param by the value to add to the view's left margin
     */
    public ViewTransformHelper leftMarginBy(float by) {
        return setLeftMargin(getLeftMargin() + by);
    }

    /**
     * Changes the view's top margin by the given value.
     *
     * @param by the value to add to the view's top margin
     */
    public ViewTransformHelper topMarginBy(float by) {
        return setTopMargin(getTopMargin() + by);
    }

    /**
     * Changes the view's right margin by the given value.
     *
     * @param by the value to add to the view's right margin
     */
    public ViewTransformHelper rightMarginBy(float by) {
        return setRightMargin(getRightMargin() + by);
    }

    /**
     * Changes the view's bottom margin by the given value.
     *
     * @param by the value to add to the view's bottom margin
     */
    public ViewTransformHelper bottomMarginBy(float by) {
        return setBottomMargin(getBottomMargin() + by);
    }

    /**
     * Changes the host view's left padding by the given value.
     *
     * @param by the value to add to the host view's left padding
     */
    public ViewTransformHelper paddingLeftBy(float by) {
        return setPaddingLeft(getPaddingLeft() + by);
    }

    /**
     * Changes the host view's top padding by the given value.
     *
     * @param by the value to add to the host view's top padding
     */
    public ViewTransformHelper paddingTopBy(float by) {
        return setPaddingTop(getPaddingTop() + by);
    }

    /**
     * Changes the host view's right padding by the given value.
     *
     * @param by the value to add to the host view's right padding
     */
    public ViewTransformHelper paddingRightBy(float by) {
        return setPaddingRight(getPaddingRight() + by);
    }

    /**
     * Changes the host view's bottom padding by the given value.
     *
     * @param by the value to add to the host view's bottom padding
     */
    public ViewTransformHelper paddingBottomBy(float by) {
        return setPaddingBottom(getPaddingBottom() + by);
    }

    /**
     * Shared scratch objects. getDepthScale overwrites matrix on every call, so calls must not
     * overlap and the matrix holds no lasting state.
     */
    static final Camera camera = new Camera();
    static final Matrix matrix = new Matrix();
    static final RectF rectFBuffer = new RectF();
    static final Rect rectBuffer = new Rect();

    // Scale factor the camera applies to content moved by the given z offset
    static float getDepthScale(float zOffset) {
        // save and restore leave the shared camera as it was before the call.
        camera.save();
        camera.translate(0f, 0f, zOffset);
        camera.getMatrix(matrix);
        camera.restore();
        // mapRadius gives the length a radius of 100 has after the camera's mapping, and dividing
        // by 100 gives the scale factor. Example: a mapped radius of 80 means content appears at
        // 0.8 of its size.
        return matrix.mapRadius(100) / 100;
    }
}
