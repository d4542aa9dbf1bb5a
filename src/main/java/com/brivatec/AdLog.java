/*
 * Writes warnings under one shared log tag when a required permission or activity is missing.
 */
package com.brivatec;

import android.util.Log;

class AdLog {
	private static final String TAG = "brivatec";

	protected static void logMissingPermission(String permission) {
		Log.w(TAG, "Missing permission: " + permission);
	}

	protected static void logMissingActivity() {
		Log.w(TAG, "Missing activity: com.mt.brivatec.MultiAD");
	}
}
