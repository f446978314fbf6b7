/*
 * Holds one package's display name, package name and cache size, linked to the model that created
 * it.
 */
package com.welnetra.master.fileclean.model.cache;

public class CacheEntry {
    public String name;
    public String packageName;
    public long size;
    final SystemCacheModel owner;

    public CacheEntry(final SystemCacheModel owner) {
        super();
        this.owner = owner;
    }
}
