/*
 * Holds ad state for the whole process in static fields: two flags, an app id and four bitmaps. A
 * single instance, created on first use, carries the image folder and the image names.
 */
package com.brivatec;

import android.graphics.Bitmap;

class AdResources {
	protected static boolean hasMultiAdActivity = false;
	protected static boolean simReady = false;
	protected static String appId = null;
	protected static Bitmap closeIcon = null;
	protected static Bitmap bannerBackground = null;
	protected static Bitmap bannerForeground = null;
	protected static Bitmap adCorner = null;
	private static AdResources instance = null;

	// under external storage; ImageCache appends the file names directly
	protected String imageDirectory = "brivatec/images/";
	/**
	 * The four names follow the same order as the four static bitmap fields above.
	 */
	protected String[] imageNames = { "close", "banner_bg", "banner_fg", "ad_conner" };

	private AdResources() {
	}

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	protected static AdResources getInstance() {
		if (instance == null) {
			instance = new AdResources();
		}
		return instance;
	}
}
