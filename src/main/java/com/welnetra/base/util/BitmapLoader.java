/*
 * Decodes images from a file or an asset, optionally scales them to a requested size, reads only
 * their dimensions, and writes bitmaps out as PNG. Every decode reuses one BitmapFactory.Options
 * object per thread from obtainOptions. Because of that, each entry point sets inJustDecodeBounds
 * itself, and the Options returned by readBounds is that same object, overwritten by the thread's
 * next call. Decoded bitmaps get density 0 and pass through scaleToFit. When the size changes,
 * scaleToFit draws the bitmap into a new one with the shared filtering paint and recycles the
 * original.
 */
package com.welnetra.base.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
    /**
     * Each thread keeps its own Options with a 16 KB decode buffer, so decodes on different
     * threads do not share these mutable settings.
     */
    private static final ThreadLocal<Options> optionsCache = new ThreadLocal<>();
    /**
     * Filtering and anti-aliasing smooth the result when scaleBitmap resizes an image.
     */
    private static final Paint paint = new Paint();

    static {
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
    }

    private static Options obtainOptions() {
        Options options = optionsCache.get();
        if (options != null) {
            return options;
        }
        options = new Options();
        options.inDither = false;
        // Turning off inScaled keeps pixels at their stored size, with no density-based scaling.
        options.inScaled = false;
        options.inSampleSize = 1;
        options.inTempStorage = new byte[16384];
        optionsCache.set(options);
        return options;
    }

    public static Options readBounds(int source, String filename) {
        // Source codes are those of FileUtils.openStream; an unopenable source gives null.
        InputStream inputStream = FileUtils.openStream(source, filename);
        if (inputStream == null) {
            return null;
        }
        Options opts = readBoundsFrom(inputStream);
        try {
            inputStream.close();
            return opts;
        } catch (IOException e) {
            // A close failure is ignored because the options are already filled in.
            return opts;
        }
    }

    public static Options readBoundsFrom(InputStream inputStream) {
        Options options = obtainOptions();
        // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        return options;
    }

    private static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
        // Passing -1 for both sides keeps the decoded size.
        if (!(width == -1 && height == -1)) {
            int targetWidth = bitmap.getWidth();
            int targetHeight = bitmap.getHeight();
            float widthRatio = width != -1 ? ((float) width) / ((float) targetWidth) : 0.0f;
            float heightRatio = height != -1 ? ((float) height) / ((float) targetHeight) : 0.0f;
            // A side given as -1 has ratio 0, so max picks the other side's ratio; for example,
            // 200x100 with width -1 and height 50 gives ratio 0.5, and the result is 100x50. When
            // both sides are given, they are used directly and the aspect ratio may change.
            float scaleRatio = Math.max(widthRatio, heightRatio);
            // A side given as -1 follows the ratio of the other side
            if (width == -1) {
                targetWidth = Math.round(((float) targetWidth) * scaleRatio);
                targetHeight = height;
            } else if (height == -1) {
                targetWidth = width;
                targetHeight = Math.round(((float) targetHeight) * scaleRatio);
            } else {
                targetWidth = width;
                targetHeight = height;
            }
            // When the size already matches, the same bitmap is returned rather than a copy.
            if (targetWidth != bitmap.getWidth() || targetHeight != bitmap.getHeight()) {
                Bitmap scaledBitmap = scaleBitmap(bitmap, targetWidth, targetHeight);
                // The input bitmap is recycled, so callers must use only the returned one.
                bitmap.recycle();
                return scaledBitmap;
            }
        }
        return bitmap;
    }

    public static Bitmap decodeStream(InputStream inputStream, int width, int height, Rect rect, Bitmap.Config config) {
        Options options = obtainOptions();
        // This must be reset because an earlier readBoundsFrom on the same thread leaves it true.
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = config;
        // BitmapFactory uses rect as its outPadding argument and fills it in; it is not read as a
        // crop region.
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, rect, options);
        if (bitmap == null) {
            return null;
        }
        // Density 0 is Bitmap.DENSITY_NONE, so drawing does not rescale the bitmap for the screen
        // density.
        bitmap.setDensity(0);
        return scaleToFit(bitmap, width, height);
    }

    public static Bitmap decodeFromSource(int source, String filename, int width, int height, Rect rect, Bitmap.Config config) {
        InputStream inputStream = FileUtils.openStream(source, filename);
        if (inputStream == null) {
            return null;
        }
        Bitmap bitmap = decodeStream(inputStream, width, height, rect, config);
        try {
            inputStream.close();
            return bitmap;
        } catch (IOException e) {
            return bitmap;
        }
    }

    public static Bitmap scaleBitmap(Bitmap sourceBitmap, int width, int height) {
        // The copy keeps the source bitmap's pixel config.
        Bitmap newBitmap = Bitmap.createBitmap(width, height, sourceBitmap.getConfig());
        newBitmap.setDensity(0);
        Canvas canvas = new Canvas();
        int srcWidth = sourceBitmap.getWidth();
        int srcHeight = sourceBitmap.getHeight();
        // An equal size draws with no matrix, as a 1:1 copy.
        if (width == srcWidth && height == srcHeight) {
            canvas.setMatrix(null);
        } else {
            Matrix scaleMatrix = new Matrix();
            // The scale is set per axis, so 100x50 drawn into 50x50 uses factors 0.5 and 1.0 and
            // stretches non-uniformly.
            scaleMatrix.setScale(((float) width) / ((float) srcWidth), ((float) height) / ((float) srcHeight));
            canvas.setMatrix(scaleMatrix);
        }
        canvas.setBitmap(newBitmap);
        canvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, paint);
        return newBitmap;
    }

    public static boolean saveAsPng(Bitmap bitmap, File file) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                ByteArrayOutputStream tempStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 0 is ignored; the image is compressed into
                // memory first and then written in one call.
                bitmap.compress(CompressFormat.PNG, 0, tempStream);
                fileOutputStream.write(tempStream.toByteArray());
            } finally {
                // The file stream is closed even when compress or write throws, and any exception
                // makes the method return false.
                fileOutputStream.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
