/*
 * Mutable global settings: the app id and the cache folder, both empty until assigned.
 */
package com.selrafen;

public final class AdConfig 
{
	public static String appId = "";
	public static String cacheDir = ""; // 广告文件的缓存目录
}
