/*
 * Stores a cached image in JSON as a three-element array of its url, alpha flag and loaded flag,
 * and rebuilds it on read. The bitmap itself is never written; when the loaded flag is set,
 * reading decodes it again from the url. Gson calls the untyped write and read, which forward to
 * the typed methods.
 */
package com.welnetra.data.json;

import android.graphics.Bitmap;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.welnetra.base.util.BitmapLoader;
import com.welnetra.data.tree.CachedImage;

import java.io.IOException;

class CachedImageAdapter extends TypeAdapter {
    @Override
    public void write(JsonWriter out, Object object) throws IOException {
        writeImage(out, (CachedImage) object);
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        return readImage(in);
    }

    public void writeImage(JsonWriter out, CachedImage image) throws IOException {
        if (image == null) {
            out.nullValue();
            return;
        }
        out.beginArray();
        out.value(image.url);
        out.value(image.hasAlpha);
        out.value(image.loaded);
        out.endArray();
    }

    public CachedImage readImage(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        CachedImage image = new CachedImage();
        in.beginArray();
        image.url = in.nextString();
        image.hasAlpha = in.nextBoolean();
        image.loaded = in.nextBoolean();
        in.endArray();
        // For example, ["img.png", false, true] has loaded true and no alpha, so the bitmap is
        // decoded as RGB_565; with hasAlpha true it would be ARGB_8888.
        if (image.loaded) {
            image.bitmap = BitmapLoader.decodeFromSource(
                    1,
                    image.url,
                    -1,
                    -1,
                    null,
                    image.hasAlpha ? Bitmap.Config.ARGB_8888 :  Bitmap.Config.RGB_565);
        }
        return image;
    }

}
