/*
 * Writes a SparseIntArray as a flat JSON array that alternates keys and values, and reads that
 * layout back; JSON null and a null array map to each other both ways.
 */
package com.welnetra.data.json;

import android.util.SparseIntArray;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

class SparseIntArrayAdapter extends TypeAdapter {
	@Override
	public void write(JsonWriter out, Object object) throws IOException {
		writeSparseIntArray(out, (SparseIntArray) object);
	}

	@Override
	public Object read(JsonReader in) throws IOException {
		return readSparseIntArray(in);
	}

	public void writeSparseIntArray(JsonWriter out, SparseIntArray array) throws IOException {
		if (array == null) {
			out.nullValue();
			return;
		}
		out.beginArray();
		for (int i = 0, count = array.size(); i < count; ++i) {
			// For example, keys 2 and 8 with values 5 and 1 become [2,5,8,1].
			out.value(array.keyAt(i)).value(array.valueAt(i));
		}
		out.endArray();
	}

	public SparseIntArray readSparseIntArray(JsonReader in) throws IOException {
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		SparseIntArray array = new SparseIntArray();
		in.beginArray();
		while (in.hasNext()) {
			// Each step reads a key and then its value, so an array with an odd number of elements
			// fails when reading the last value.
			array.append(in.nextInt(), in.nextInt());
		}
		in.endArray();
		return array;
	}
}
