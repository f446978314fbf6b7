package com.obmetra.dl.internal.offer;

import android.content.Context;
import android.content.SharedPreferences;

import com.obmetra.dl.AdSdk;
import com.obmetra.dl.internal.http.HttpRecord;

import org.json.JSONObject;

/**
 * The SDK's preferences, all in one file.
 */
public final class OfferUtils {

	private static final String PREFS = "altamob_sp";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void saveString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static String getStringPref(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void saveLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).apply();
	}

	public static long getLongPref(Context context, String key, long defValue) {
		return prefs(context).getLong(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static boolean getBooleanPref(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	/**
	 * Keeps a failed or unexpected request as JSON under "http_record_" plus its time.
	 */
	public static void saveRecord(HttpRecord record) {
		Context context = AdSdk.getInstance().getContext();
		if (record == null || context == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("url", record.url);
			json.put("method", record.method);
			json.put("tag", record.tag);
			json.put("code", record.code);
			json.put("body", record.body);
			json.put("time", record.time);
			saveString(context, "http_record_" + record.time, json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
