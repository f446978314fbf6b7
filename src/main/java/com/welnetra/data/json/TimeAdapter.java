/*
 * Stores a Time as one long with its fields packed into bit ranges, and unpacks that long on read;
 * fields that are not packed, such as the time zone, are not kept.
 */
package com.welnetra.data.json;

import android.text.format.Time;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

class TimeAdapter extends TypeAdapter {
	@Override
	public void write(JsonWriter out, Object object) throws IOException {
		writeTime(out, (Time) object);
	}

	@Override
	public Object read(JsonReader in) throws IOException {
		return readTime(in);
	}

	public void writeTime(JsonWriter out, Time time) throws IOException {
		if (time == null) {
			out.nullValue();
			return;
		}
		out.value(toPacked(time));
	}

	public Time readTime(JsonReader in) throws IOException {
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		return fromPacked(in.nextLong());
	}

	/**
	 * Second and minute take six bits each, hour and day five each, month four, and the year every
	 * bit from 26 up. For example, minute 30 and second 45 fill the low twelve bits as
	 * 30*64+45=1965.
	 */
	private static long toPacked(Time time) {
		return ((long)time.year << 26)
				| ((long)time.month << 22)
				| ((long)time.monthDay << 17)
				| ((long)time.hour << 12)
				| ((long)time.minute << 6)
				| ((long)time.second << 0);
	}

	private static Time fromPacked(long packed) {
		Time time = new Time();
		time.set(
				(int)((packed >> 0)  & 63),
				(int)((packed >> 6)  & 63),
				(int)((packed >> 12) & 31),
				(int)((packed >> 17) & 31),
				(int)((packed >> 22) & 15),
				(int)((packed >> 26)));
		return time;
	}
}
