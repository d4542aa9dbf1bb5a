/*
 * One ad's settings as parsed from JSON: id, URL, rotation turns, position and display time, plus
 * a type and a cache file name.
 */
package com.selrafen;

public final class AdInfo 
{
	/**
	 * String fields start empty rather than null.
	 */
	private String type = "";
	private String fileName = "";
	private String url = "";
	private int adId;
	private int turns;
	private int position;
	private int showTime;

	public String getType() 
	{
		return type;
	}

	public void setType(String type) 
	{
		this.type = type;
	}

	public String getFileName() 
	{
		return fileName;
	}

	public void setFileName(String fileName) 
	{
		this.fileName = fileName;
	}

	public String getUrl() 
	{
		return url;
	}

	/**
	 * Package-private, unlike the other setters, so code outside this package can read the URL but
	 * not set it.
	 */
	void setUrl(String url) 
	{
		this.url = url;
	}

	public int getAdId() 
	{
		return adId;
	}

	public void setAdId(int adId) 
	{
		this.adId = adId;
	}

	public int getTurns() 
	{
		return turns;
	}

	public void setTurns(int turns) 
	{
		this.turns = turns;
	}

	public int getPosition() 
	{
		return position;
	}

	public void setPosition(int position) 
	{
		this.position = position;
	}

	public int getShowTime() 
	{
		return showTime;
	}

	public void setShowTime(int showTime) 
	{
		this.showTime = showTime;
	}
}
