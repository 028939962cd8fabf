/*
 * Wraps one private SharedPreferences file with typed getters and setters. Each write commits at
 * once, and every getInstance call makes a new wrapper over that same file.
 */
package com.doodlemobile.gamecenter.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The platform's small cached values (ad countries, the full-screen game, clicks), in one
 * preferences file.
 */
public class PreferencesCache {
	private static final String FILE_DM_CACHE = ".dmgames_cache";
	private final SharedPreferences prefs;

	private PreferencesCache(Context context) {
		prefs = context.getSharedPreferences(FILE_DM_CACHE, Context.MODE_PRIVATE);
	}

	public static PreferencesCache getInstance(Context context) {
		return new PreferencesCache(context);
	}

	public boolean isExist(String key) {
		return prefs.contains(key);
	}

	/**
	 * An absent key reads as false, 0 or null, so isExist is the way to tell a stored false or 0
	 * from a missing key.
	 */
	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public long getLong(String key) {
		return prefs.getLong(key, 0);
	}

	public String getString(String key) {
		return prefs.getString(key, null);
	}

	public void putBoolean(String key, boolean value) {
		// commit writes synchronously on the calling thread, so a put has reached the file when it
		// returns.
		prefs.edit().putBoolean(key, value).commit();
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void delete(String key) {
		prefs.edit().remove(key).commit();
	}
}
