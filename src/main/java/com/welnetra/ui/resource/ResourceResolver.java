/*
 * Resolves drawables, integers and color state lists by id, falling back to a parent resolver when
 * this one has nothing. For drawables, the top four bits of the id choose the loader: a subclass
 * hook, an image, XML or vector file under the base path named by the id in hex, or a raw app
 * resource. Lookups that fail all the way up are logged and asserted. Colors that fail return a
 * list holding color value 0. Asset drawables and colors are cached lazily per resolver, and
 * clearCaches empties both caches.
 */
package com.welnetra.ui.resource;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;

import com.welnetra.base.AppContext;
import com.welnetra.base.Asserts;
import com.welnetra.base.Logger;
import com.welnetra.base.util.FileUtils;
import com.welnetra.ui.image.ImageCache;
import com.welnetra.ui.vector.VectorDecoder;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;

/**
 * Do actual resolving work.
 */
public abstract class ResourceResolver
{
    private final static String TAG = ResourceResolver.class.getSimpleName();

    protected final static int[] EMPTY_STATES = new int[0];

    private final static ColorStateList FALLBACK_COLOR = ColorStateList.valueOf(0);

    private final ResourceResolver parent;
    private ImageCache drawableLoader;
    private SparseArray<ColorStateList> colorCache;
    protected int defaultValue;

    public ResourceResolver(ResourceResolver parent)
    {
        this.parent = parent;
    }

    public final void clearCaches()
    {
        if (drawableLoader != null)
        {
            drawableLoader.clear();
        }
        if (colorCache != null)
        {
            colorCache.clear();
        }
    }

    public final Drawable getDrawable(int id, int width, int height)
    {
        Drawable drawable = null;
        // The shift is arithmetic, so ids with the top bit set give negative values. For example,
        // 0x7f020001 >> 28 is 7 and 0x10000abc >> 28 is 1. Values without a case, 6 or negative,
        // leave the drawable null, so only the parent can supply it.
        switch (id >> 28)
        {
            case 0:
                drawable = loadDrawable(id, width, height);
                break;

            case 1:
            case 2:
            case 3:
                // Three prefixes share the image path, for example id 0x1000002a loads
                // "base/1000002a" through the density-aware image cache.
                drawable = loadAssetDrawable(joinPath(getBasePath(), id), width, height);
                break;

            case 4:
                drawable = loadXmlDrawable(id, width, height);
                break;

            case 5:
                drawable = VectorDecoder.loadDrawable(getDensityBucket(), joinPath(getBasePath(), id));
                break;

            case 7:
                // The app's own drawables (package 0x7f) that are binary vector files under res/.
                drawable = VectorDecoder.loadDrawable(AppContext.getResources().openRawResource(id));
                break;
        }

        // The parent runs the same dispatch with its own loaders and its own parent, so the search
        // climbs the whole chain.
        if (drawable == null && parent != null)
        {
            drawable = parent.getDrawable(id, width, height);
        }

        if (drawable == null)
        {
            Logger.warn(TAG, "Load resource[%08X] fail in %s", id, this);
            Asserts.checkState(false);
        }

        return drawable;
    }

    // to be implemented by subclasses
    protected abstract Drawable loadDrawable(int id, int width, int height);

    /**
     * The base path that this resolver loads resources from.
     */
    public abstract String getBasePath();

    /**
     * Check if the resource is available in this resolver.
     */
    protected abstract boolean hasResource(int id);

    /**
     * The density bucket that this resolver loads resources for.
     */
    public abstract int getDensityBucket();

    private Drawable loadAssetDrawable(String path, int width, int height)
    {
        if (drawableLoader == null)
        {
            // Created on first image load; clearCaches skips it while it is still null.
            drawableLoader = new ImageCache();
        }

        int densityBucket = getDensityBucket();
        return drawableLoader.getDrawable(path, densityBucket, width, height);
    }

    protected final Drawable loadXmlDrawable(int id, int width, int height)
    {
        Drawable drawable = null;

        try
        {
            // The file is read from "assets/<basePath>/<hex id>". Any exception, including a
            // missing file, is swallowed and leaves the drawable null.
            XmlPullParser parser = FileUtils.openXmlParser(FileUtils.joinPaths(new String[]{"assets", joinPath(getBasePath(), id)}));
            drawable = Drawable.createFromXml(AppContext.getResources(), parser);
        }
        catch (Exception e)
        {
            // assets resources is optional
        }

        // Only the immediate parent's base path is tried here. When the call comes from
        // getDrawable, deeper ancestors are still reached through its own parent fallback.
        if (drawable == null && parent != null)
        {
            try
            {
                XmlPullParser parser = FileUtils.openXmlParser(FileUtils.joinPaths(new String[]{"assets", joinPath(parent.getBasePath(), id)}));
                drawable = Drawable.createFromXml(AppContext.getResources(), parser);
            }
            catch (Exception e)
            {
                // assets resources is optional
            }
        }

        return drawable;
    }

    protected static StateListDrawable createStateList(Drawable[] images, int[]... stateSets)
    {
        StateListDrawable sld = new StateListDrawable();

        // Each image needs exactly one state set; the count check runs before any state is added.
        if (images.length != stateSets.length)
        {
            throw new IllegalArgumentException();
        }

        int count = images.length;
        for (int i = 0; i < count; i++)
        {
            // StateListDrawable picks the first entry whose state set matches, so an EMPTY_STATES
            // catch-all must come last.
            sld.addState(stateSets[i], images[i]);
        }

        return sld;
    }

    private static String joinPath(String parent, int id)
    {
        // Hex without zero padding, so 0x0000001f becomes "1f", while negative ids always give
        // eight digits.
        return parent + File.separator + Integer.toHexString(id);
    }

    public final int getInteger(int id)
    {
        int result = 0;

        // The id only picks which resolver answers. The result is that resolver's defaultValue
        // field, the same for every id it reports having. Only the immediate parent is consulted,
        // and on failure 0 is returned.
        if (hasResource(id))
        {
            result = defaultValue;
        }
        else if (parent != null && parent.hasResource(id))
        {
            result = parent.defaultValue;
        }
        else
        {
            Logger.warn(TAG, "Load resource[%08X] fail in %s", id, this);
            Asserts.checkState(false);
        }

        return result;
    }

    public final ColorStateList getColorStateList(int id)
    {
        if (colorCache == null)
        {
            colorCache = new SparseArray<ColorStateList>();
        }
        // Only successful loads are cached, so an id this resolver lacks is reloaded on each call.
        // Values found in the parent are cached only in the parent.
        ColorStateList sl = colorCache.get(id);
        if (sl == null)
        {
            sl = loadColorStateList(id);
            if (sl != null)
            {
                colorCache.put(id, sl);
            }
        }

        if (sl == null && parent != null)
        {
            sl = parent.getColorStateList(id);
        }

        if (sl == null)
        {
            Logger.warn(TAG, "Load resource[%08X] fail in %s", id, this);
            Asserts.checkState(false);
            // The same shared fallback object is returned for every missing color.
            sl = FALLBACK_COLOR;
        }

        return sl;
    }

    protected abstract ColorStateList loadColorStateList(int id);

    /**
     * Create a ColorStateList from a set of colors and their associated states.
     */
    protected final ColorStateList createColorStateList(int[] colors, int[]... stateSets)
    {
        if (colors.length != stateSets.length)
        {
            throw new IllegalArgumentException();
        }

        // The framework constructor takes states first and colors second. The first matching state
        // set wins.
        return new ColorStateList(stateSets, colors);
    }
}
