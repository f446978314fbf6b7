/*
 * Decodes images from a path or resource id into drawables and keeps the bitmaps under weak
 * references, keyed on all four arguments. Nine-patch bitmaps become ScaledNinePatchDrawable,
 * using the screen density factor and the stored padding. Other bitmaps become
 * TaggedBitmapDrawable. Both are tagged with the source. clear recycles every live bitmap and
 * empties both maps. The static tmpPadding is shared, so calls must not overlap across threads.
 */
package com.welnetra.ui.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.util.BitmapLoader;
import com.welnetra.ui.drawable.ScaledNinePatchDrawable;
import com.welnetra.ui.drawable.TaggedBitmapDrawable;
import com.welnetra.ui.screen.ScreenMetrics;

import java.lang.ref.WeakReference;

public class ImageCache {

    private static float density = 1.0f;
    private static final Rect tmpPadding = new Rect();

    static {
        // Density relative to 320 dpi, computed once when the class loads. At 480 dpi it is 1.5,
        // so nine-patches are drawn 1.5 times larger.
        density = InstanceCache.getInstance(ScreenMetrics.class).getDensityDpi() / 320.0f;
    }

    /**
     * Weak references let a bitmap be collected once nothing else holds it. Its key stays in the
     * map until clear.
     */
    private final SparseArray<WeakReference<Bitmap>> bitmaps = new SparseArray<WeakReference<Bitmap>>();

    private SparseArray<Rect> paddings;

    public Drawable getDrawable(String source, int imageResId, int maxWidth, int maxHeight) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }

        // -1 means "no limit" and is kept as is
        if (maxWidth != -1) {
            // Negative limits other than -1 are clamped to 0, so -5 and 0 give the same key.
            maxWidth = Math.max(maxWidth, 0);
        }
        if (maxHeight != -1) {
            maxHeight = Math.max(maxHeight, 0);
        }

        // The key covers all four arguments, so the same source with different size limits is
        // cached as separate bitmaps.
        final int key = (source + "|" + imageResId + "|" + maxWidth + "|" + maxHeight).hashCode();
        WeakReference<Bitmap> bitmapReference = bitmaps.get(key);
        Bitmap bitmap = bitmapReference == null ? null : bitmapReference.get();
        if (bitmap == null || bitmap.isRecycled()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            // Also writes the nine-patch padding into tmpPadding.
            bitmap = decodeBitmap(source, imageResId, maxWidth, maxHeight, tmpPadding);
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            bitmaps.put(key, new WeakReference<Bitmap>(bitmap));

            // Padding is scaled by density and truncated, so 7 px at 1.5 becomes 10. A copy is
            // stored because tmpPadding is reused.
            if (tmpPadding.left > 0 || tmpPadding.right > 0 || tmpPadding.top > 0 || tmpPadding.bottom > 0) {
                if (density != 1) {
                    tmpPadding.left = (int) (tmpPadding.left * density);
                    tmpPadding.right = (int) (tmpPadding.right * density);
                    tmpPadding.top = (int) (tmpPadding.top * density);
                    tmpPadding.bottom = (int) (tmpPadding.bottom * density);
                }

                if (paddings == null) {
                    paddings = new SparseArray<Rect>();
                }
                paddings.put(key, new Rect(tmpPadding));
            }
        }

        final Drawable result;
        final byte chunk[] = bitmap.getNinePatchChunk();
        if (NinePatch.isNinePatchChunk(chunk)) {
            // Cache hits reuse the stored padding. When none was stored, an empty rect is used.
            if (paddings == null || paddings.indexOfKey(key) < 0) {
                tmpPadding.setEmpty();
                result  = new ScaledNinePatchDrawable(bitmap, chunk, tmpPadding, density).setTag(source);
            } else {
                result  = new ScaledNinePatchDrawable(bitmap, chunk, paddings.get(key), density).setTag(source);
            }
        } else {
            result = new TaggedBitmapDrawable(bitmap).setTag(source);
        }
        return result;
    }

    /**
     * Bitmaps are recycled even if drawables still hold them. A TaggedBitmapDrawable then asserts
     * instead of drawing.
     */
    public void clear() {
        SparseArray<WeakReference<Bitmap>> bitmaps = this.bitmaps;
        final int count = this.bitmaps.size();
        for (int i = 0; i < count; ++i) {
            WeakReference<Bitmap> reference = bitmaps.valueAt(i);
            Bitmap bitmap = reference == null ? null : reference.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        bitmaps.clear();
        if (paddings != null) {
            paddings.clear();
        }
    }

    private static Bitmap decodeBitmap(String path, int imageResId, int maxWidth, int maxHeight, Rect outPadding) {
        BitmapFactory.Options bounds = BitmapLoader.readBounds(imageResId, path);
        // JPEGs have no alpha, so they decode to RGB_565, which uses half the memory of ARGB_8888.
        Bitmap.Config config = bounds.outMimeType.equals("image/jpeg") ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        return BitmapLoader.decodeFromSource(imageResId, path, maxWidth, maxHeight, outPadding, config);
    }

}
