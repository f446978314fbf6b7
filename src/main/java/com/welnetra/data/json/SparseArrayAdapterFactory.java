package com.welnetra.data.json;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

class SparseArrayAdapterFactory implements TypeAdapterFactory {
	@Override
	public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
		TypeAdapter<T> adapter = null;
		Type type = typeToken.getType();
		// Returns null for other types so that Gson tries its other factories.
		Class<? super T> rawClass = typeToken.getRawType();
		if (SparseArray.class.isAssignableFrom(rawClass)) {
			// The requested type must be parameterized, for example SparseArray<String>. Its first
			// type argument selects the value adapter.
			TypeAdapter valueAdapter = gson.getAdapter(TypeToken.get(
					((ParameterizedType)type).getActualTypeArguments()[0]));
			adapter = new SparseArrayAdapter(valueAdapter, rawClass);
		}
		return adapter;
	}
}
