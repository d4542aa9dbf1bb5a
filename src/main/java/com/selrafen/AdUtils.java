/*
 * Helpers shared by the package: debug logging, string settings in a private preferences file, and
 * text files in the configured cache folder. They also read streams as UTF-8, serialize request
 * bodies, report an ad id with a GET, and take a bare file name from a URL.
 */
package com.selrafen;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class AdUtils 
{
	private static final String TAG = "selrafen";
	private static final String REPORT_URL = "http://show.adserver.example/AdShowService.asmx/Report?adid=";

	static void log(String msg) 
	{
		Log.d(TAG, msg);
	}

	// 没有保存过的设置为""
	static String getSetting(Context context, String key) 
	{
		// The preferences file is named after the log tag.
		return context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(key, "");
	}

	static void putSetting(Context context, String key, String value) 
	{
		context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	// 读取缓存目录中的文件，不存在时为""
	static String readFile(Context context, String name) 
	{
		try 
		{
			// The file is found through AdConfig.cacheDir alone, and any read error also gives "".
			return readStream(new FileInputStream(new File(AdConfig.cacheDir, name)));
		} 
		catch (IOException e) 
		{
			return "";
		}
	}

	static void writeFile(Context context, String name, String text) throws IOException 
	{
		// Creates the folder on every write in case it is missing; an existing file is
		// overwritten.
		new File(AdConfig.cacheDir).mkdirs();
		FileOutputStream out = new FileOutputStream(new File(AdConfig.cacheDir, name));
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	static String readStream(InputStream in) throws IOException 
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		// Reads in 4 KB chunks until the end of the stream, then closes the input. Decoding
		// happens once at the end, so a multibyte character split across two chunks stays intact.
		while ((count = in.read(buffer)) != -1) 
		{
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toString("UTF-8");
	}

	static byte[] serialize(AdRequest request) 
	{
		// Returns the bytes written so far, and later writes to the request add to what later
		// calls return.
		return request.bytes.toByteArray();
	}

	static void report(int adId) 
	{
		// The returned stream is discarded; only sending the request matters.
		HttpHelper.get(REPORT_URL + adId);
	}

	// http://host/path/name.ext -> name
	static String fileNameFromUrl(String url) 
	{
		String name = url.substring(url.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		// A name without a dot is returned whole.
		return dot < 0 ? name : name.substring(0, dot);
	}
}
