/*
 * Runnable that saves downloaded image bytes to the cache file that ImageCache names for an image
 * name and size.
 */
package com.ixtavia.android.ads;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class ImageCacheWriter implements Runnable
{
	private final AdRequest request;
	private final String name;
	private final ImageType size;
	private final byte[] data;

	ImageCacheWriter(AdRequest request, String name, ImageType size, byte[] data)
	{
		this.request = request;
		this.name = name;
		this.size = size;
		this.data = data;
	}

	public void run()
	{
		// Null data means there is nothing to save, so no file is touched.
		if (this.data == null)
		{
			return;
		}
		File file = ImageCache.getFile(this.request.context, this.name, this.size);
		// The bytes go to a sibling file with a .part suffix first.
		File part = new File(file.getPath() + ".part");
		// Creates any missing folders. Its result is not checked, so a failure shows up as an
		// IOException from the stream below.
		file.getParentFile().mkdirs();
		try
		{
			FileOutputStream out = new FileOutputStream(part);
			out.write(this.data);
			out.close();
			// whole or not at all, for ImageCache to read
			part.renameTo(file);
		}
		catch (IOException e) {}
	}

}
