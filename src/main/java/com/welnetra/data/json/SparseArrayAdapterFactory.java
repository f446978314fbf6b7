/*
 * Gives Gson an adapter for SparseArray and its subclasses, and picks the value adapter from the
 * declared type argument. For any other type it returns null, which tells Gson to try its other
 * adapters.
 */
package com.welnetra.data.json;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

class SparseArrayAdapterFactory implements TypeAdapterFactory {
	@Override
	public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
		TypeAdapter<T> adapter = null;
		Type type = typeToken.getType();
		Class<? super T> rawClass = typeToken.getRawType();
		if (SparseArray.class.isAssignableFrom(rawClass)) {
			// For a parameterized type, for example SparseArray<String>, its first type argument
			// selects the value adapter; otherwise the superclass argument or Object is used.
			TypeAdapter valueAdapter = gson.getAdapter(TypeToken.get(
					valueType(type, rawClass)));
			adapter = new SparseArrayAdapter(valueAdapter, rawClass);
		}
		return adapter;
	}

	/**
	 * Walks up from the raw class toward SparseArray and takes the argument of the first generic
	 * superclass whose raw type is SparseArray. For example, a class declared as extending
	 * SparseArray<String> gives String, while a class that passes on its own type variable gives
	 * Object.
	 */
	private static Type valueType(Type type, Class<?> rawClass) {
		if (type instanceof ParameterizedType) {
			return ((ParameterizedType)type).getActualTypeArguments()[0];
		}
		for (Class<?> c = rawClass; c != null && c != SparseArray.class; c = c.getSuperclass()) {
			Type superType = c.getGenericSuperclass();
			if (superType instanceof ParameterizedType
					&& ((ParameterizedType)superType).getRawType() == SparseArray.class) {
				Type arg = ((ParameterizedType)superType).getActualTypeArguments()[0];
				return arg instanceof TypeVariable ? Object.class : arg;
			}
		}
		return Object.class;
	}
}
