/*
 * Forwards drawable, integer and color state list lookups to a replaceable ResourceResolver, and
 * marks itself dirty whenever a different resolver is installed.
 */
package com.welnetra.ui.resource;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.welnetra.data.DirtyTrackedData;

/**
 * Delegation to an instance of ResourceResolver.
 * @see ResourceResolver
 */
public abstract class ResourceDelegate extends DirtyTrackedData
{
    private ResourceResolver resolver;

    public ResourceDelegate()
    {
        suppressTracking();
    }

    public ResourceDelegate setResolver(ResourceResolver resolver)
    {
        // Installing the same instance again does nothing; replacing a resolver first empties the
        // old one's drawable and color caches.
        if (this.resolver != resolver)
        {
            if (this.resolver != null)
            {
                this.resolver.clearCaches();
            }
            this.resolver = resolver;
            markDirty();
        }

        return this;
    }

    public Drawable getDrawable(int id, int width, int height)
    {
        // With no resolver set yet, every lookup throws a NullPointerException.
        return resolver.getDrawable(id, width, height);
    }

    public Drawable getDrawable(int id)
    {
        // Passes -1 for both width and height.
        return getDrawable(id, -1, -1);
    }

    public int getInteger(int id)
    {
        return resolver.getInteger(id);
    }

    public ColorStateList getColorStateList(int id)
    {
        return resolver.getColorStateList(id);
    }
}
