/*
 * Shared static background drawable and logo bitmap, null until set.
 */
package com.ixtavia.android.ads;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

class AdResources
{
	static Drawable background = null;
	static Bitmap logo = null;
}
