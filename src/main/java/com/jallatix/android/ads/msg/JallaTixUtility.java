/*
 * Shared string constants for URL encoding, time zone and date formats, plus debug logging
 * wrappers that write to Android's info log.
 */
package com.jallatix.android.ads.msg;

import android.util.Log;

/**
 * 工具类.<br>
 *
 */
public final class JallaTixUtility {

	public static final String OTHER_STRING = "OTHER";

	public static final String WIFISTRING_STRING = "WIFI";

	/**
	 * A single space that RequestTrackingMsg uses to seed unset fields, so they URL-encode as a
	 * plus sign rather than null.
	 */
	public static String emptyString = " ";

	public static final String URLENCODING_STRING = "UTF-8";
	
	public static final String TIMEZONE_STRING = "Asia/Chongqing";

	public static final String TIMEFORMAT_STRING = "yyyy-MM-dd";
	
	public static final String TIMEFORMAT_H_STRING = "HH:mm:ss";

	/**
	 * 是否启用调试信息
	 */
	private final static Boolean debugEnabled = false;
	
	/**
	 * 输出调试信息
	 * @param tag : 标签
	 * @param msg : 自定义消息
	 */
	public static void DebugLog(String tag, String msg)
	{
		// With debugEnabled false, both overloads log nothing; a null argument also suppresses the
		// call.
		if (debugEnabled)
		{
			if (tag != null && msg != null)
			{
				Log.i(tag, msg);
			}
		}
	}
	
	/**
	 * 输出调试信息
	 * @param tag : 标签
	 * @param msg : 自定义消息
	 * @param tr : 异常信息
	 */
	public static void DebugLog(String tag, String msg, Throwable tr)
	{
		if (debugEnabled)
		{
			if (tag != null && msg != null && tr != null)
			{
				Log.i(tag, msg, tr);
			}
		}
	}
}
