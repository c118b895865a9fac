/*
 * Wraps one private SharedPreferences file named "settings" behind static getters and setters.
 * init must run before any other call; until then preferences is null and every method throws
 * NullPointerException.
 */
package com.evrono;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's settings from any thread. init is called once with the application
 * context.
 */
public class SharedPreferencesHelper {
	private static final String PREFS_NAME = "settings";
	private static SharedPreferences preferences;

	public static void init(Context appContext) {
		preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getStringData(String key, String def) {
		return preferences.getString(key, def);
	}

	public static void putStringData(String key, String value) {
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// get right after sees the new value.
		preferences.edit().putString(key, value).apply();
	}

	public static int getIntData(String key, int def) {
		return preferences.getInt(key, def);
	}

	public static void putIntData(String key, int value) {
		preferences.edit().putInt(key, value).apply();
	}

	public static boolean getBooleanData(String key, boolean def) {
		return preferences.getBoolean(key, def);
	}

	public static void putBooleanData(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}
}
