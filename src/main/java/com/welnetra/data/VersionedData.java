/*
 * Base for data stored as JSON, with a version field set from version() at construction. Data is
 * read and written through one shared Gson, which must first be installed with setSerializer.
 */
package com.welnetra.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Reader;
import java.lang.reflect.Type;

public abstract class VersionedData {
    private static transient Gson sSerializer;
    @SerializedName("version")
    public int version = version();

    protected abstract int version();

    public static void setSerializer(Gson serializer) {
        sSerializer = serializer;
    }

    public static <T extends VersionedData> T deserialize(Reader reader, Type type) {
        return (T) sSerializer.fromJson(reader, type);
    }

    public final Object serialize() {
        return sSerializer.toJson(this);
    }
}
