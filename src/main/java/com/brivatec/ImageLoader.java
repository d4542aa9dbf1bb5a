/*
 * Downloads images over HTTP and decodes them into bitmaps through a single instance created on
 * first use. loadImages walks a map of names to URLs and fetches each URL in turn on the caller's
 * thread.
 */
package com.brivatec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

class ImageLoader {
	private static ImageLoader instance = null;

	private ImageLoader() {
	}

	protected static ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * Returns null on any IOException, such as a connect or read that takes longer than 6 s.
	 * BitmapFactory also returns null when the bytes are not an image. The connection is
	 * disconnected in every case.
	 */
	private Bitmap loadImage(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(6000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// those it could not get are left out
	protected HashMap<String, Bitmap> loadImages(HashMap<String, String> urls) {
		// The result uses the same keys as the input, so a map of 4 URLs where one download fails
		// gives 3 entries.
		HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();
		for (String name : urls.keySet()) {
			Bitmap bitmap = loadImage(urls.get(name));
			if (bitmap != null) {
				images.put(name, bitmap);
			}
		}
		return images;
	}
}
