/*
 * Static helpers that read the publisher key from the manifest's meta-data, hold a test-mode flag,
 * and supply device identifiers.
 */
package com.ixtavia.android.ads;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The app's publisher key is the meta-data "ixtavia.publisher.key" of its manifest's application.
 */
public final class AdManager
{
	private static final String PUBLISHER_KEY = "ixtavia.publisher.key";
	/**
	 * Static, so it applies to every ad view in the process.
	 */
	private static boolean testMode = false;

	// test mode asks the server's test engine
	public static void setTest(boolean test)
	{
		testMode = test;
	}

	static boolean isTest()
	{
		return testMode;
	}

	static String getPublisherKey(Context context)
	{
		try
		{
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// Returns null when the app has no meta-data or lacks the key. A package that cannot
			// be found also gives null.
			return meta == null ? null : meta.getString(PUBLISHER_KEY);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

	static String getAndroidId(Context context)
	{
		// On emulator builds the constant "emulator" is returned instead of the ANDROID_ID
		// setting.
		if ("sdk".equals(Build.PRODUCT) || "google_sdk".equals(Build.PRODUCT))
		{
			return "emulator";
		}
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	static String getDeviceId(Context context)
	{
		// Without READ_PHONE_STATE this returns null instead of calling
		// TelephonyManager.getDeviceId, which needs that permission.
		if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
		{
			return null;
		}
		return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}
}
