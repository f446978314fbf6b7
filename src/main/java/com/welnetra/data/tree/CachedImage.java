/*
 * Image reference with its source url, alpha flag, decoded bitmap and load state.
 */
package com.welnetra.data.tree;

import android.graphics.Bitmap;

public class CachedImage {
    public String url;
    public boolean hasAlpha;
    public Bitmap bitmap;
    public boolean loaded;
}
