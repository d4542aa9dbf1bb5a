/*
 * Ad kinds; Text gets the icon-and-text layout, every other kind a single image.
 */
package com.ixtavia.android.ads;

enum AdType
{
	None, Text, Banner, Unknow
}
