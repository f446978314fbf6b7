package com.obmetra.dl.internal.ads;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializes an object into a file of that name in the app's files dir.
 */
public final class ObjectCache {

    public static void save(Context context, String name, Serializable value) {
        try (ObjectOutputStream out = new ObjectOutputStream(
                new FileOutputStream(new File(context.getFilesDir(), name)))) {
            out.writeObject(value);
        } catch (Exception e) {
            Logger.error("save " + name + " fail: " + e);
        }
    }
}
