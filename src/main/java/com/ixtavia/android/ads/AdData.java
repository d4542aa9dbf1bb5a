/*
 * Plain holder for one ad as the banner view reads it. It carries the type, a main text or image
 * with optional arrays of alternatives, an icon, a bid id and a target URL.
 */
package com.ixtavia.android.ads;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

class AdData
{
	private AdType type;
	private String text;
	/**
	 * Alternatives shown in turn after the main text. When this and images are both null, no
	 * rotation runs.
	 */
	private String[] texts;
	private Bitmap icon;
	private Drawable image;
	private Drawable[] images;
	/**
	 * Boxed, so null can mean the click sends no report.
	 */
	private Long bidId;
	/**
	 * A null value means a click opens nothing.
	 */
	private String targetUrl;

	AdType getType()
	{
		return type;
	}

	void setType(AdType type)
	{
		this.type = type;
	}

	String getText()
	{
		return text;
	}

	void setText(String text)
	{
		this.text = text;
	}

	String[] getTexts()
	{
		return texts;
	}

	void setTexts(String[] texts)
	{
		this.texts = texts;
	}

	Bitmap getIcon()
	{
		return icon;
	}

	void setIcon(Bitmap icon)
	{
		this.icon = icon;
	}

	Drawable getImage()
	{
		return image;
	}

	void setImage(Drawable image)
	{
		this.image = image;
	}

	Drawable[] getImages()
	{
		return images;
	}

	void setImages(Drawable[] images)
	{
		this.images = images;
	}

	Long getBidId()
	{
		return bidId;
	}

	void setBidId(Long bidId)
	{
		this.bidId = bidId;
	}

	String getTargetUrl()
	{
		return targetUrl;
	}

	void setTargetUrl(String targetUrl)
	{
		this.targetUrl = targetUrl;
	}
}
