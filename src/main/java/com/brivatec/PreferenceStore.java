/*
 * Stores integers in a private preferences file through a single instance built from the first
 * context passed in.
 */
package com.brivatec;

import android.content.Context;
import android.content.SharedPreferences;

class PreferenceStore {
	private SharedPreferences preferences = null;
	private static PreferenceStore instance = null;

	private PreferenceStore(Context context) {
		this.preferences = context.getSharedPreferences("brivatec", Context.MODE_PRIVATE);
	}

	/**
	 * Later calls ignore their context argument and return the first instance.
	 */
	protected static PreferenceStore getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceStore(context);
		}
		return instance;
	}

	protected void put(String key, int value) {
		// commit writes synchronously, so the value is saved when put returns.
		preferences.edit().putInt(key, value).commit();
	}

	protected int getInt(String key) {
		// A missing key reads as 0.
		return preferences.getInt(key, 0);
	}
}
