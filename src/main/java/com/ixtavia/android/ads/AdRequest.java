/*
 * Talks to the ad server and turns its JSON replies into ad data. Each request entry point sets
 * the action id and device fields, then calls buildRequestJson to store the body in requestJson.
 * The body is then sent URL-encoded in a json query parameter, so the build step must run before
 * either fetch method. requestAd also refreshes the device location first and downloads the ad's
 * icon or banner images: these are looked up in ImageCache and, when downloaded, written back by
 * an ImageCacheWriter on a new thread. The constructor fixes which endpoint all later requests
 * use.
 */
package com.ixtavia.android.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

class AdRequest
{
	/**
	 * Default endpoint; the constructor replaces it only for a real device outside test mode.
	 */
	private String apiUrl = "http://www.adserver.example/engine/android/androidSDKTest.do";

	private String publisherKey;
	private int actionId;
	private double latitude;
	private double longitude;
	private String deviceId;
	private String androidId;
	private String version;
	private String model;
	private String osVersion;
	/**
	 * Stamped when a location lookup starts, not when it succeeds, so a failed lookup still waits
	 * the full interval before the next try.
	 */
	long lastLocationTime;
	Location lastLocation;
	private AdResponseListener listener;
	private long bidId;
	Context context;
	/**
	 * Request body without its outer braces, which the fetch methods add; null when there is no
	 * publisher key, and then both fetches return null.
	 */
	private String requestJson;

	AdRequest(Context context)
	{
		this.context = context;
		this.publisherKey = AdManager.getPublisherKey(context);
		
		// The second endpoint is chosen only when a key exists, test mode is off, and the Android
		// id is present and not "emulator"; any failing check keeps the default.
		if (this.publisherKey != null)
		{
			if (!AdManager.isTest() && AdManager.getAndroidId(context) != null && !AdManager.getAndroidId(context).equals("emulator"))
			{
				this.apiUrl = "http://www.adserver.example/engine/android/connect.do";
			}
		}
	}
	
	private void updateLocation()
	{
		// Looks up again only when there is no location yet or more than 900000 ms (fifteen
		// minutes) have passed since the last attempt.
		if (this.context != null && (this.lastLocation == null || System.currentTimeMillis() > this.lastLocationTime + 900000L))
		{
			synchronized (this)
			{
				this.lastLocationTime = System.currentTimeMillis();
				LocationManager lm = null;
				boolean providerEnabled = false;
				String provider = null;
				// Coarse location is tried first; the fine check below runs only when coarse gave
				// no provider, either because its permission is missing or because no enabled
				// provider matched.
				if (this.context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)
				{
					providerEnabled = true;
					lm = (LocationManager)this.context.getSystemService("location");
					if (lm != null)
					{
						Criteria criteriaCoarse = new Criteria();
						criteriaCoarse.setAccuracy(Criteria.ACCURACY_COARSE);
						criteriaCoarse.setCostAllowed(false);
						provider = lm.getBestProvider(criteriaCoarse, true);
					}
				}
				if (provider == null)
				{
					if (this.context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED)
					{
						providerEnabled = true;
						lm = (LocationManager)this.context.getSystemService("location");
						if (lm != null)
						{
							Criteria criteriaFine = new Criteria();
							criteriaFine.setAccuracy(Criteria.ACCURACY_FINE);
							criteriaFine.setCostAllowed(false);
							provider = lm.getBestProvider(criteriaFine, true);
						}
					}
				}
				// providerEnabled means one of the two permissions was granted, so the messages
				// below tell a missing permission apart from a missing provider.
				if (!providerEnabled)
				{
					Log.d("AdClientSDK", "Cannot access user's location.  Permissions are not set.");
				}
				else if (provider == null)
				{
					Log.d("AdClientSDK", "No location providers are available.  Ads will not be geotargeted.");
				}
				else
				{
					LocationUpdateListener listener = new LocationUpdateListener(this, lm);
					// Updates go to LocationUpdateListener on the main looper with zero minimum
					// time and distance; the last known fix only seeds lastLocation when none is
					// held yet.
					lm.requestLocationUpdates(provider, 0L, 0.0F, listener, this.context.getMainLooper());
					if (this.lastLocation == null)
					{
						try
						{
							this.lastLocation = lm.getLastKnownLocation(provider);
							applyLocation();
						}
						catch (Exception e) {}
					}
				}
			}
		}
	}
	
	/**
	 * Returns the parsed reply, or null when no body was built or when connecting, reading or
	 * parsing throws. Lines are joined without newlines, and the connect and read waits are each
	 * limited to 6000 ms. Example: a body "key":"k","actionId":2 is sent as ?json= followed by the
	 * encoded {"key":"k","actionId":2}.
	 */
	private JSONObject fetchJsonWithConnection()
	{  
		if (requestJson == null) return null;
		String uri = apiUrl + "?json=" + Uri.encode("{" + requestJson + "}");
		JSONObject json = null; 
		HttpURLConnection conn = null;
		BufferedReader buf = null;
		try
		{
			URL url = new URL(uri);
			conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(6000);
			conn.connect();
			
			StringBuilder sb = new StringBuilder();
			buf = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			while (true)
			{
				String line = buf.readLine();
				if (line == null)
				{
					break;
				}
				sb.append(line);
			}
			
			json = new JSONObject(new JSONTokener(sb.toString()));
		}
		catch (Exception e){ return null; }
		finally
		{
			try {
				if (buf != null) buf.close();
			}
			catch (Exception e) {}
			if (conn != null) conn.disconnect();
		}
		return json;
	}
	
	/**
	 * Sends the same URL through the Apache client, which is created and shut down on each call.
	 * Only a 200 reply is parsed, and only when its entity exists and does not report a zero
	 * length. Other statuses return null, and an unknown length (-1) is still read.
	 */
	private JSONObject fetchJsonWithClient()
	{  
		if (requestJson == null) return null;
		String uri = apiUrl + "?json=" + Uri.encode("{" + requestJson + "}");
		JSONObject json = null; 
		HttpGet get = new HttpGet();
		DefaultHttpClient mHttpClient = null;
		try
		{
			URL url = new URL(uri);
		    HttpParams params = new BasicHttpParams();

			mHttpClient = new DefaultHttpClient(params);
			get.setURI(url.toURI());
			HttpResponse mResponse = mHttpClient.execute(get);
			if (200 == mResponse.getStatusLine().getStatusCode())
			{
				HttpEntity entity = mResponse.getEntity();
				if ((entity != null) && (entity.getContentLength() != 0L))
				{
					String content = EntityUtils.toString(entity, "UTF-8");
					json = new JSONObject(new JSONTokener(content));
				}
			}
		}
		catch (Exception e){ return null; }
		finally
		{
			get.abort();
			if (mHttpClient != null) mHttpClient.getConnectionManager().shutdown();
		}
		return json;
	}
	
	private Bitmap fetchBitmap(String imageUri, ImageType size)
	{
		// The cache key is the text after the last slash, so ".../img/a.png" becomes "a.png"; two
		// URLs ending in the same name share one cache entry.
		final String imageFileName = imageUri.substring(imageUri.lastIndexOf("/") + 1);
		Bitmap tmp = null;
		if (size != null)
		{
			tmp = ImageCache.loadBitmap(this.context, imageFileName, size);
			if (tmp != null)
			{
				return tmp;
			}
		}
		
		URL url = null;
		try
		{
			url = new URL(imageUri);
		}
		catch (MalformedURLException e) { return tmp; }

		HttpURLConnection conn = null;

		try
		{
			conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(6000);
			conn.setDoInput(true);

			conn.connect();
			InputStream is = conn.getInputStream();
			
			// unknown length: read to the end
			int contentLen = conn.getContentLength() < 0 ? Integer.MAX_VALUE : conn.getContentLength();
			if (contentLen >= 0)
			{
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				int count = 0;
				boolean overflow = false;
				byte[] buf = new byte[512];
				while ((count = is.read(buf)) > 0)
				{
					// When the server sends more than its declared length, reading stops and no
					// bitmap is returned. For example, with a declared 1000 bytes, a second
					// 512-byte chunk finds only 488 bytes left and sets overflow.
					if (count > contentLen - os.size())
					{
						overflow = true;
						break;
					}
					os.write(buf, 0, count);
				}
				
				if (!overflow)
				{
					byte[] data = os.toByteArray();
					
					if (size != null)
					{
		                // The raw bytes are cached on a new thread before decoding, so they are
		                // written even if decodeByteArray then returns null.
		                new Thread(new ImageCacheWriter(this, imageFileName, size, data)).start();
					}
					
					tmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
				
				
			}
		}
		catch (IOException e) {}
		finally
		{
			if (conn != null) conn.disconnect();
		}
		
		return tmp;
	}
	
	private Drawable fetchDrawable(String imageUri, String bidId, ImageType size)
	{
		URL u = null;
		Drawable d = null;
		HttpURLConnection conn = null;

		// Same cache key as fetchBitmap: the file name after the last slash.
		String imageFileName = imageUri.substring(imageUri.lastIndexOf("/") + 1);
		if (size != null)
		{
			d = ImageCache.loadDrawable(this.context, imageFileName, size);
			if (d != null)
			{
				return d;
			}
		}

		try
		{
			u = new URL(imageUri);
		}
		catch (MalformedURLException e) {}

		try
		{
			conn = (HttpURLConnection)u.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(6000);
			conn.setDoInput(true);

			conn.connect();
			InputStream is = conn.getInputStream();
			
			// stays null if reading fails, so the decode below fails and no drawable is returned
			byte[] buffer = null;
			try {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				byte[] chunk = new byte[1024];
				int l =0;
				// Unlike fetchBitmap, this reads to end of stream with no length check.
				while ((l = is.read(chunk)) != -1) {
					os.write(chunk, 0, l);
				}
				is.close();
				os.flush();
				os.close();
				buffer = os.toByteArray();
			} catch (Exception e) {
			}

			Bitmap temp = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            // Bytes are cached only after they decode, so a reply that is not an image is not
            // stored.
            if (size != null && temp != null)
			{
                new Thread(new ImageCacheWriter(this, imageFileName, size, buffer)).start();
			}

			d = temp == null ? null : new BitmapDrawable(temp);
		}
		catch (Exception e) {
			// d is still null here, because a cache hit would have returned earlier, so any
			// failure yields no drawable.
			return d;
		}
		finally {
			if (conn != null) conn.disconnect();
		}
		return d;
	}
		
	/**
	 * Returns false and clears requestJson when the key is null or empty. Numbers are written as
	 * they are, so with no location both coordinates are 0.0. A null deviceId or androidId is
	 * written as the bare literal null and otherwise wrapped in quotes, while model and osVersion
	 * go through JSONObject.quote. Example start: "key":"k","actionId":2,"bidId":0,"latitude":0.0.
	 */
	private boolean buildRequestJson()
	{
		if (this.publisherKey == null || this.publisherKey.equals(""))
		{
			requestJson = null;
			return false;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("\"key\":\"" + this.publisherKey + "\",");
		sb.append("\"actionId\":" + this.actionId + ",");
		sb.append("\"bidId\":" + this.bidId + ",");
		sb.append("\"latitude\":" + this.latitude + ",");
		sb.append("\"longitude\":" + this.longitude + ",");
		sb.append("\"deviceId\":" + (this.deviceId == null ? this.deviceId + "," : "\"" + this.deviceId + "\","));
		sb.append("\"androidId\":" + (this.androidId == null ? this.androidId + "," : "\"" + this.androidId + "\","));
		sb.append("\"version\":\"" + this.version + "\",");
		sb.append("\"model\":" + JSONObject.quote(this.model) + ",");
		sb.append("\"osVersion\":" + JSONObject.quote(this.osVersion));
		requestJson = sb.toString();
		return true;
	}
	
	/**
	 * Copies the held fix into the coordinates sent by the next buildRequestJson; without a fix
	 * the previous coordinates stay.
	 */
	final void applyLocation()
	{
		if (this.lastLocation != null)
		{
			setLatitude(this.lastLocation.getLatitude());
			setLongitude(this.lastLocation.getLongitude());
		}
	}

	void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}
	
	void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}
	
	void setActionId(int actionId)
	{
		this.actionId = actionId;
	}
	
	void setBidId(long bidId)
	{
		this.bidId = bidId;
	}

	void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
	}
	
	void setAndroidId(String androidId)
	{
		this.androidId = androidId;
	}
	
	void setVersion(String version)
	{
		this.version = version;
	}
	
	void setModel(String model)
	{
		this.model = model;
	}
	
	void setOsVersion(String osVersion)
	{
		this.osVersion = osVersion;
	}
	
	public void setListener(AdResponseListener listener)
	{
		this.listener = listener;
	}
	

	/**
	 * Returns null when no reply arrives or when reading a field throws. Otherwise it returns an
	 * AdData whose type is None when type is missing, Text for 1, Banner for 2 and Unknow for
	 * anything else. None and Unknow return at once, without bid id or target URL. A Text ad gets
	 * its texts and icon only when text is present, and a Banner ad gets its images only when
	 * image is present. A failed image download leaves the image null rather than failing the ad.
	 */
	protected AdData requestAd()
	{
        updateLocation();
		
		AdData ad = null;

		// Action 2 asks for an ad; requestLogo uses 1 and requestBid 3, each resetting the device
		// fields before building the body.
		setActionId(2);
		setDeviceId(AdManager.getDeviceId(this.context));
		setAndroidId(AdManager.getAndroidId(this.context));
		setVersion("A2.0.2");
		setModel(Build.MODEL);
		setOsVersion(Build.VERSION.RELEASE);
		buildRequestJson();
		JSONObject json = fetchJsonWithConnection();
		if (json != null)
		{
			ad = new AdData();
        	try
        	{
        		String[] texts = null;
        		Drawable[] images = null;

    			if (json.isNull("type"))
    			{
    				ad.setType(AdType.None);
    				Log.d("AdClientSDK", "Ads type is not correct.");
    				return ad;
    			} else {
    				if (json.getInt("type") == 1)
    				{
    					ad.setType(AdType.Text);
    	    			if (!json.isNull("text")){
    	    				ad.setText(json.getString("text"));

    	    				if (!json.isNull("texts"))
    	    				{
    	    					// a malformed list leaves the texts unset but keeps the ad
    	    					try
    	    					{
    			                JSONArray aTexts = json.getJSONArray("texts");
    			                int textsLength = aTexts.length();
    			                if (textsLength > 0)
    			                {
    				                texts = new String[textsLength];
    				                for (int i = 0; i < textsLength; ++i)
    				                {
    				                	String text = null;
    				                	try
    				                	{
    				                		text = aTexts.getString(i);
    				                	} catch (Exception e){}
    				                	// An entry that cannot be read as a string stays null, so
    				                	// the array keeps the list's length and order.
    				                	texts[i] = text;
    				                }
    			                }
    	    					} catch (Exception e){}
    	    					ad.setTexts(texts);
    	    			    }

    	    				if (!json.isNull("icon"))
    	    				{
    	    					ad.setIcon(fetchBitmap(json.getString("icon"), ImageType.Icon));
    	    				}
    	    			}
    					
    				} else{
    					if (json.getInt("type") == 2){
    						ad.setType(AdType.Banner);
        	    			if (!json.isNull("image"))
        	    			{
        	    				ad.setImage(this.fetchDrawable(json.getString("image"),"",ImageType.Banner));

        	    				if (!json.isNull("images"))
        	    				{
        	    					// a malformed list leaves the images unset but keeps the ad
        	    					try
        	    					{
        	    					JSONArray aImages = json.getJSONArray("images");
        	    					int imagesLength = aImages.length();
        	    					if (imagesLength > 0)
        	    					{
        	    						images = new Drawable[imagesLength];
        	    						for (int i = 0; i <imagesLength; ++i)
        	    						{
        	    							Drawable image = null;
        	    							try
        	    							{
        	    								image = fetchDrawable(aImages.getString(i),"",ImageType.Banner);
        	    							}catch ( Exception e2){}
        	    							// A failed download leaves a null entry at that
        	    							// position.
        	    							images[i] = image;
        	    						}
        	    					}
        	    					} catch (Exception e){}
        	    					ad.setImages(images);
        	    				}
        	    			}
    					}else{
    						ad.setType(AdType.Unknow);
    						Log.d("AdClientSDK", "Ads type is not correct.");
    						return ad;
    					}
    					
    				}
    			}
    			
    			if ((ad.getType() != AdType.None) && (ad.getType() != AdType.Unknow) )
    			{
	    			if (!json.isNull("bidId"))
	    			{
	    				ad.setBidId(json.getLong("bidId"));
	    			}
    			
	    			if (!json.isNull("targetUrl"))
	    			{
	    				ad.setTargetUrl(json.getString("targetUrl"));
	    				
	    			}
    			}
        	} catch (Exception e2){ ad = null; }   
		}
		
		return ad;
	}
	
	/**
	 * The listener sees the reply, possibly null, before the logo is handled. AdResources.logo is
	 * replaced only when the reply names a logo. A failed download falls back to the bundled
	 * logo.png asset, and if that also fails the logo becomes null.
	 */
	protected void requestLogo()
	{
		setActionId(1);
		setDeviceId(AdManager.getDeviceId(this.context));
		setAndroidId(AdManager.getAndroidId(this.context));
		setVersion("A2.0.2");
		setModel(Build.MODEL);
		setOsVersion(Build.VERSION.RELEASE);
		buildRequestJson();
		JSONObject json = fetchJsonWithConnection();
		if (this.listener != null)
		{
			this.listener.onResponse(json);
		}
		if (json != null)
		{
			if (!json.isNull("logo")){ 
				try
				{
					Bitmap bmp = fetchBitmap(json.getString("logo"), ImageType.Icon);
					if (bmp == null)
					{
						bmp = loadAssetBitmap("logo.png");
					}
					AdResources.logo = bmp;
				}
				catch (Exception e){}
			}
		}
	}

	/**
	 * Sends action 3 with the ad's bid id through the Apache client path and returns the parsed
	 * reply or null. The bid id stays set on this instance, so later bodies built here also carry
	 * it.
	 */
	protected JSONObject requestBid(AdData ad)
	{
		setActionId(3);
		setBidId(ad.getBidId());
		setDeviceId(AdManager.getDeviceId(this.context));
		setAndroidId(AdManager.getAndroidId(this.context));
		setVersion("A2.0.2");
		setModel(Build.MODEL);
		setOsVersion(Build.VERSION.RELEASE);
		buildRequestJson();
		return fetchJsonWithClient();
	}
	
	/**
	 * Returns null when the asset is missing or does not decode.
	 */
	private Bitmap loadAssetBitmap(String assetFileName)
	{
		Bitmap bmp = null;
		try
		{
			AssetManager am = this.context.getAssets();
			InputStream is = am.open(assetFileName);
			bmp = BitmapFactory.decodeStream(is);
			is.close();
		}
		catch (Exception e){}
		return bmp;
	}
	
}
