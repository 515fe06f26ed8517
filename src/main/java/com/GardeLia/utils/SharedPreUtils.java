package com.GardeLia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's single SharedPreferences store (login state, user id, first run). */
public class SharedPreUtils {
	private final SharedPreferences sp;

	private SharedPreUtils(Context context) {
		sp = context.getSharedPreferences("GardeLia", Context.MODE_PRIVATE);
	}

	/** The system caches the store per application, so a fresh wrapper never holds a stale one. */
	public static SharedPreUtils getInstance(Context context) {
		return new SharedPreUtils(context.getApplicationContext());
	}

	public void put(String key, String value) {
		// commit writes to disk before returning, so each call blocks the calling thread.
		sp.edit().putString(key, value).commit();
	}

	public void put(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	/**
	 * Missing keys read as an empty string; getBoolean gives false.
	 */
	public String getString(String key) {
		return sp.getString(key, "");
	}

	public boolean getBoolean(String key) {
		return sp.getBoolean(key, false);
	}

	public void clear() {
		sp.edit().clear().commit();
	}
}
