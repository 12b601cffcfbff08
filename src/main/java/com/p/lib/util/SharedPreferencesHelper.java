/*
 * Keeps one private SharedPreferences file behind static methods for strings, floats and objects
 * stored as JSON text. Every method goes through the context that init stores, so a call before
 * init throws a NullPointerException.
 */
package com.p.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.p.lib.service.BaseService;

/**
 * Static access to one preferences file; CommonLib.init gives it its context.
 */
public class SharedPreferencesHelper {
	private static final String NAME = "com.p.lib.preferences";
	private static Context context;

	public static void init(Context context) {
		// Stores the application context, so an Activity passed in is not held beyond its life.
		SharedPreferencesHelper.context = context.getApplicationContext();
	}

	private static SharedPreferences sp() {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void saveString(String key, String value) {
		// apply() writes to disk in the background, but a read right after sees the new value from
		// the in-memory copy.
		sp().edit().putString(key, value).apply();
	}

	public static String getString(String key, String defValue) {
		return sp().getString(key, defValue);
	}

	public static void saveFloat(String key, float value) {
		sp().edit().putFloat(key, value).apply();
	}

	/**
	 * 0 when absent.
	 */
	public static float getFloat(String key) {
		return sp().getFloat(key, 0);
	}

	/**
	 * Stores the object as JSON through BaseService.getGson().
	 */
	public static void saveJSON(String key, Object value) {
		saveString(key, BaseService.getGson().toJson(value));
	}

	/**
	 * null when absent.
	 */
	public static <T> T getJSON(String key, Class<T> clazz) {
		String json = getString(key, null);
		// Gson parses with a plain Class here, so generic types such as lists lose their element
		// type.
		return json == null ? null : BaseService.getGson().fromJson(json, clazz);
	}
}
