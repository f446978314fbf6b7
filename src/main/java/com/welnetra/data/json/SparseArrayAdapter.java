/*
 * Writes a SparseArray, or any subclass, as a flat JSON array that alternates int keys and values,
 * and reads it back into a new instance of the concrete class it was created for. Values go
 * through the adapter supplied by the factory.
 */
package com.welnetra.data.json;

import android.util.SparseArray;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class SparseArrayAdapter<E> extends TypeAdapter {

	private final Class<? super SparseArray<E>> arrayClass;
    private final TypeAdapter<E> valueAdapter;

    public SparseArrayAdapter(TypeAdapter<E> adapter, Class<? super SparseArray<E>> arrayClass) {
        this.valueAdapter = adapter;
        this.arrayClass = arrayClass;
    }

    @Override
	public void write(JsonWriter out, Object object) throws IOException {
		writeSparseArray(out, (SparseArray) object);
	}

	@Override
	public Object read(JsonReader in) throws IOException {
		return readSparseArray(in);
	}

	public SparseArray<E> readSparseArray(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        SparseArray<E> array;
        try {
            // The concrete class is created through its no-argument constructor; if that fails,
            // null is returned instead of an array.
            array = (SparseArray<E>) arrayClass.newInstance();
        } catch (Exception e) {
            return null;
        }
        in.beginArray();
        while(in.hasNext()) {
            // Keys arrive in the order they were written, which is ascending because SparseArray
            // keeps its keys sorted, so append suits them. For example, [3,"a",9,"b"] rebuilds
            // keys 3 and 9.
            array.append(in.nextInt(), valueAdapter.read(in));
        }
        in.endArray();
		return array;
	}

	public void writeSparseArray(JsonWriter out, SparseArray<E> array) throws IOException {
		if (array == null) {
			out.nullValue();
			return;
		}
		out.beginArray();
		for (int i = 0, count = array.size(); i < count; ++i) {
			out.value(array.keyAt(i));
			valueAdapter.write(out, array.valueAt(i));
		}
		out.endArray();
	}

}
