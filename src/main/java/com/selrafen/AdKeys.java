/*
 * Static device facts: an SDK version string, the Android id, the model and the screen size in
 * pixels. They are filled once, the first time the class is used.
 */
package com.selrafen;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

final class AdKeys 
{
	static final String sdkVersion = "1.0";
	static String deviceId;
	static String deviceModel = Build.MODEL;
	static int screenWidth;
	static int screenHeight;

	static 
	{
		// 取自应用交给AdRequestThread的context
		Context context = AdRequestThread.context;
		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}
}
