/*
 * Fetches one ad in the background when AdQueue holds fewer than 3 items. It posts the app,
 * device, screen, location and last position to the ad server and parses the reply into an AdInfo.
 * If the server gives no reply, it uses the default ad saved in settings and its .default file. Ad
 * content comes from the file cache, or is downloaded and saved either as the new default or as a
 * cached .ad file. The result goes to the static handler as 200 or 300. context, handler and
 * locationProvider must be set before start.
 */
package com.selrafen;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public final class AdRequestThread extends Thread 
{
	private final int requestInterval = 100;
	public static boolean running = false;
	public static Context context;
	public static Handler handler;
	public static locationmanager locationProvider;

	private static void sendStatus(final int status) 
	{
		handler.sendMessage(handler.obtainMessage(status));
		AdUtils.log("sendMessage..." + status);
	}

	@Override
	public final void run() 
	{
		// running stays true from here until the finally block, whatever the outcome.
		running = true;

		try 
		{
			if (AdQueue.size() < 3) 
			{
				String adKeys = "";
				AdInfo ad = null;
				AdUtils.log("requestHead...");
				double[] loc = locationProvider.getLocation();
				AdRequest adRequestHead = new AdRequest();
				adRequestHead.writeString(AdConfig.appId);
				adRequestHead.writeString(AdKeys.sdkVersion);
				adRequestHead.writeDefaults();
				adRequestHead.writeString(AdKeys.deviceId);
				adRequestHead.writeInt(AdKeys.screenWidth);
				adRequestHead.writeString(AdKeys.deviceModel);
				adRequestHead.writeInt(AdKeys.screenHeight);
				// The first location element is written as a byte, followed by latitude and
				// longitude.
				adRequestHead.writeByte((byte) loc[0]);
				adRequestHead.writeLatitude(loc[1]);
				adRequestHead.writeLongitude(loc[2]);
				// An empty lastposition setting is sent as -1.
				adRequestHead.writeInt(AdUtils.getSetting(context, "lastposition").trim().equals("") ? -1 : Integer.parseInt(AdUtils.getSetting(context, "lastposition").trim()));
	
				InputStream requestHead = HttpHelper.post("http://show.adserver.example/AdShowService.asmx/GetAd", AdUtils.serialize(adRequestHead));               	
				if (requestHead == null) 
				{
					AdUtils.log("Enqueue requestHead...null");
					// Fallback values when a setting is empty: adid 0, turns 1, position -1,
					// showtime 20. A non-numeric setting throws, and the catch sends 300.
					ad = new AdInfo();
					ad.setType("def");
					ad.setFileName(AdUtils.getSetting(context, "filename"));
					ad.setAdId(AdUtils.getSetting(context, "adid").trim().equals("") ? 0 : Integer.parseInt(AdUtils.getSetting(context, "adid").trim()));
					ad.setTurns(AdUtils.getSetting(context, "turns").trim().equals("") ? 1 : Integer.parseInt(AdUtils.getSetting(context, "turns").trim()));
					ad.setPosition(AdUtils.getSetting(context, "lastposition").trim().equals("") ? -1 : Integer.parseInt(AdUtils.getSetting(context, "lastposition").trim()));
					ad.setShowTime(AdUtils.getSetting(context, "showtime").trim().equals("") ? 20 :Integer.parseInt(AdUtils.getSetting(context, "showtime").trim()));
					adKeys = AdUtils.readFile(context, AdUtils.getSetting(context, "filename") + ".default");
					AdUtils.log("ad from default log file...");
				} 
				//requestHead返回结果数据，通过AdInfo判断该对象中是否获取了广告实体数据，该实体在什么地方
				else 
				{
					ad = AdParser.parseAdInfo(AdUtils.readStream(requestHead));// 解析广告信息
					// A negative ad id is reported and then dropped, which leaves adKeys empty so
					// the method ends with 300.
					if (ad != null && ad.getAdId() < 0) 
					{	
						AdUtils.report(ad.getAdId());
						ad = null;
					}
					if (ad != null) 
					{	
						ad.setFileName(AdUtils.fileNameFromUrl(ad.getUrl()));
						ad.setType("");
						File cachedFile = AdFileCache.findFile(ad.getFileName());
						if (cachedFile != null) //file存在
						{
							adKeys = AdUtils.readFile(context, cachedFile.getName());
							// Touching the timestamp changes the file's modification time, which
							// AdFileComparator may use when addFile sorts the cache.
							cachedFile.setLastModified(System.currentTimeMillis()); //更新时间
							AdUtils.log("ad from log file..." + ad.getAdId());
						} 
						else //file不存在，从服务器下载
						{ 
							InputStream requestBody = HttpHelper.get(ad.getUrl().trim());
							if (requestBody != null) 
							{
								adKeys = AdUtils.readStream(requestBody);
								// A turns value of 100 or more marks a new default ad: 103 becomes
								// a default with 3 turns, and its id, show time, turns and file
								// name are saved for the fallback path.
								boolean defaultAd = (ad.getTurns() >= 100);
								String fileName = "";
								if (defaultAd) 
								{
									fileName = ad.getFileName() + ".default";
									ad.setTurns(ad.getTurns() - 100);
									AdUtils.putSetting(context, "adid", String.valueOf(ad.getAdId()));
									AdUtils.putSetting(context, "showtime", String.valueOf(ad.getShowTime()));
									AdUtils.putSetting(context, "turns", String.valueOf(ad.getTurns()));
									AdUtils.putSetting(context, "filename", ad.getFileName());
									AdUtils.log("aqueue.LENGTH:" + AdQueue.size());
									ad.setType("def");
								} 
								else
								{ //该广告文件放入到cachedFiles中
									fileName = ad.getFileName() + ".ad";
									// Only non-default ads join the file cache, which can delete
									// an older .ad file.
									AdFileCache.addFile(fileName);
								}
	
								//保存广告文件
								AdUtils.writeFile(context, fileName, adKeys);
								AdUtils.log("ad from server..." + ad.getAdId());
							} 
							else 
							{
								AdUtils.log("requestBody...null");
							}
						}
					}
				}
				// adKeys stays empty when no content was read, which also covers every case where
				// ad is null, so ad is non-null inside this branch.
				if (!adKeys.trim().equals("")) //保存最后的广告位置
				{
					AdUtils.putSetting(context, "lastposition", String.valueOf(ad.getPosition()));
					
					// A default-type ad is enqueued only when the queue is empty; otherwise it is
					// reported with 200 but not queued again.
					if (!ad.getType().equalsIgnoreCase("def") || AdQueue.size() <= 0) 
					{
						List ads = AdParser.parseAds(adKeys);
						if (ads != null) 
						{
							AdQueue.enqueue(new AdQueueItem(ad, ads));
							AdUtils.log("Enqueue..." + ad.getAdId() + ".." + AdQueue.size());
							sendStatus(200);
							AdUtils.report(ad.getAdId());
						}
						else
						{
							sendStatus(300);
						}
					} 
					else 
					{
						sendStatus(200);
						AdUtils.report(ad.getAdId());
					}
				}
				else
				{
					sendStatus(300);
				}
			} 
			else 
			{
				// With 3 or more ads already queued, no request is made and 200 is sent.
				sendStatus(200);
			}
		} 
		catch (Exception ex) 
		{
			// Any exception during the request or parsing ends with 300.
			sendStatus(300);
		} finally 
		{
			running = false;
		}
	}
}
