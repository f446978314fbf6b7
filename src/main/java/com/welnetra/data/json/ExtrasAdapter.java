/*
 * Converts an int-keyed extras map to a flat JSON array of key, type code and value triples, and
 * back. Type codes 1 to 6 stand for Boolean, Integer, Float, String, ArrayList and Time; typeOf
 * assigns them on write, and the same switch reads them back. List and Time values go through the
 * adapters of the shared Gson, which are fetched at most once per call and only when such a value
 * appears.
 */
package com.welnetra.data.json;

import android.text.format.Time;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.welnetra.base.collection.PooledIntMap;

import java.io.IOException;
import java.util.ArrayList;

class ExtrasAdapter extends TypeAdapter {
	@Override
	public void write(JsonWriter out, Object object) throws IOException {
		writeExtras(out, (PooledIntMap) object);
	}

	@Override
	public Object read(JsonReader in) throws IOException {
		return readExtras(in);
	}

	public void writeExtras(JsonWriter out, PooledIntMap extras) throws IOException {
		if (extras == null) {
			out.nullValue();
			return;
		}
		Gson gson = GsonHolder.gson;
		TypeAdapter<ArrayList> stringListAdapter = null;
		TypeAdapter<Time> timeAdapter = null;
		out.beginArray();
		for (int i = 0, count = extras.size(); i < count; ++i) {
			Object extraValue = extras.valueAt(i);
			// Null values are not written, so after a round trip those keys are never put into the
			// result map.
			if (extraValue == null) continue;
			int type = typeOf(extraValue);
			// For example, key 7 holding Integer 3 is written as 7, 2, 3 within the outer array.
			out.value(extras.keyAt(i));
			out.value(type);
			switch (type) {
				case 1:
					out.value(((Boolean) extraValue).booleanValue());
					break;
				case 2:
					out.value((Integer) extraValue);
					break;
				case 3:
					out.value((Float) extraValue);
					break;
				case 4:
					out.value((String) extraValue);
					break;
				case 5:
					if (stringListAdapter == null) {
						stringListAdapter = gson.getAdapter(ArrayList.class);
					}
					stringListAdapter.write(out, (ArrayList) extraValue);
					break;
				case 6:
					if (timeAdapter == null) {
						timeAdapter = gson.getAdapter(Time.class);
					}
					// The shared Gson holds TimeAdapter for Time, so this writes one packed
					// number.
					timeAdapter.write(out, (Time) extraValue);
					break;
				default:
					throw new RuntimeException();
			}
		}
		out.endArray();
	}

	public PooledIntMap readExtras(JsonReader in) throws IOException {
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		PooledIntMap extras = PooledIntMap.create();
		Gson gson = GsonHolder.gson;
		TypeAdapter<ArrayList> stringListAdapter = null;
		TypeAdapter<Time> timeAdapter = null;
		in.beginArray();
		while (in.hasNext()) {
			int id = in.nextInt();
			int type = in.nextInt();
			Object value;
			switch (type) {
				case 1:
					value = in.nextBoolean();
					break;
				case 2:
					value = in.nextInt();
					break;
				case 3:
					// JSON numbers are read as double and narrowed back to the Float that was
					// written.
					value = (float) in.nextDouble();
					break;
				case 4:
					value = in.nextString();
					break;
				case 5:
					if (stringListAdapter == null) {
						stringListAdapter = gson.getAdapter(ArrayList.class);
					}
					value = stringListAdapter.read(in);
					break;
				case 6:
					if (timeAdapter == null) {
						timeAdapter = gson.getAdapter(Time.class);
					}
					value = timeAdapter.read(in);
					break;
				default:
					// An unknown type code aborts the whole read instead of skipping the entry.
					throw new RuntimeException();
			}
			extras.put(id, value);
		}
		in.endArray();
		return extras;
	}

	/**
	 * Matches the exact runtime class, so a subclass of any listed type, such as a subclass of
	 * ArrayList, is rejected with an exception rather than given a code.
	 */
	private int typeOf(Object value) {
		Class<?> valueClass = value.getClass();
		if (valueClass.equals(Boolean.class)) return 1;
		if (valueClass.equals(Integer.class)) return 2;
		if (valueClass.equals(Float.class)) return 3;
		if (valueClass.equals(String.class)) return 4;
		if (valueClass.equals(ArrayList.class)) return 5;
		if (valueClass.equals(Time.class)) return 6;
		throw new UnsupportedOperationException();
	}
}
