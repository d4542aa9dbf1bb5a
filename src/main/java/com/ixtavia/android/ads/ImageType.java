/*
 * The size that is passed with a name to choose an image's cache file.
 */
package com.ixtavia.android.ads;

enum ImageType
{
	Icon, Banner
}
