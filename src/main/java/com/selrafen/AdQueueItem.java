/*
 * Pairs an ad's AdInfo with its list of parsed ad objects.
 */
package com.selrafen;

import java.util.List;

public final class AdQueueItem 
{
	public final AdInfo info;
	public final List ads;

	AdQueueItem(AdInfo info, List ads) 
	{
		this.info = info;
		this.ads = ads;
	}
}
