/*
 * Turns server JSON text into ad objects: a single object into an AdInfo, and an array into a list
 * of raw JSONObjects.
 */
package com.selrafen;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AdParser 
{
	// {"adId":..,"url":"..","turns":..,"position":..,"showTime":..}
	static AdInfo parseAdInfo(String text) 
	{
		try 
		{
			JSONObject json = new JSONObject(text);
			AdInfo ad = new AdInfo();
			// adId is required, and the other keys fall back to defaults: an empty URL, 1 turn,
			// position -1 and showTime 20. Malformed JSON or a missing adId gives null.
			ad.setAdId(json.getInt("adId"));
			ad.setUrl(json.optString("url"));
			ad.setTurns(json.optInt("turns", 1));
			ad.setPosition(json.optInt("position", -1));
			ad.setShowTime(json.optInt("showTime", 20));
			return ad;
		} 
		catch (JSONException e) 
		{
			return null;
		}
	}

	// 广告文件是JSON数组，每个元素一条广告；没有广告时为null
	static List parseAds(String text) 
	{
		try 
		{
			// Trimmed, so whitespace around the array still parses.
			JSONArray array = new JSONArray(text.trim());
			List ads = new ArrayList();
			for (int i = 0; i < array.length(); i++) 
			{
				// getJSONObject throws on an element that is not an object, which makes the whole
				// result null.
				ads.add(array.getJSONObject(i));
			}
			return ads.isEmpty() ? null : ads;
		} 
		catch (JSONException e) 
		{
			return null;
		}
	}
}
