package com.welnetra.data.json;

import android.text.format.Time;
import android.util.SparseIntArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welnetra.base.Logger;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.data.tree.CachedImage;

import java.lang.reflect.Type;

public class GsonHolder {

	/**
	 * A single shared instance built at class load. ExtrasAdapter gets its nested adapters from
	 * it, so Time values go through TimeAdapter.
	 */
	public static final Gson gson;

	static {
		GsonBuilder factory = new GsonBuilder();
		factory.registerTypeAdapter(PooledIntMap.class, new ExtrasAdapter())
			   .registerTypeAdapter(Time.class, new TimeAdapter())
			   .registerTypeAdapter(SparseIntArray.class, new SparseIntArrayAdapter())
		       .registerTypeAdapter(CachedImage.class, new CachedImageAdapter())
			   ;
		// Handles SparseArray and any subclass of it.
		factory.registerTypeAdapterFactory(new SparseArrayAdapterFactory());
		gson = factory.create();
	}

	/**
	 * A server's answer read as the given type; null when it is empty or can't be parsed, which is
	 * logged under the caller's tag.
	 */
	public static <T> T fromJsonOrNull(String json, Type type, String tag) {
		try {
			return gson.fromJson(json, type);
		} catch (RuntimeException e) {
			Logger.warn(tag, "Response could not be parsed: " + e);
			return null;
		}
	}
}
