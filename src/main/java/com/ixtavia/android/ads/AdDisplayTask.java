/*
 * Runs on the ad view's thread once an ad has arrived. It wraps the ad in a centred 320 by 48
 * AdBannerView, and either places it in the layout or keeps it as the next ad. It then posts an
 * AdRotationTask for the same slot, clears requestInProgress so another request may start, and
 * schedules a refresh when autoRefresh is on.
 */
package com.ixtavia.android.ads;

import android.widget.RelativeLayout;

class AdDisplayTask implements Runnable
{
	final AdRequestTask requestTask;
	private final AdData adData;
	private final int slot;

	AdDisplayTask(AdRequestTask requestTask, AdData adData, int slot)
	{
		this.requestTask = requestTask;
		this.adData = adData;
		this.slot = slot;
	}

	public void run()
	{
		this.requestTask.adView.setBackgroundDrawable(AdResources.background);
		// Stays 0 for a type that is neither Text nor Banner.
		int res = 0;
		if (this.adData.getType() == AdType.Text)
		{
			res = this.requestTask.adView.textAdResource;
		}
		else if (this.adData.getType() == AdType.Banner)
		{
			res = this.requestTask.adView.bannerAdResource;
		}
		AdBannerView adBannerView = new AdBannerView(this.requestTask.adView.context, this.adData, res);
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(320, 48);
		relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		adBannerView.setLayoutParams(relativeParams);
		// Slot 0 adds the view to the layout at once and shows it only when no next ad is waiting;
		// any other slot just stores it for the rotation task.
		if (this.slot == 0)
		{
			this.requestTask.adView.addView(adBannerView);
			if (this.requestTask.adView.nextAdView == null)
			{
				AdView.setCurrentAdView(this.requestTask.adView, adBannerView);
				try
				{
					adBannerView.show();
				} catch (Exception e) {}
			} else {
				AdView.replaceNextAdView(this.requestTask.adView, adBannerView);
			}
		} else {
			this.requestTask.adView.nextAdView = adBannerView;
		}
		this.requestTask.adView.handler.post(new AdRotationTask(this.requestTask.adView, this.slot));
		this.requestTask.adView.requestInProgress = false;
		if (this.requestTask.adView.autoRefresh)
		{
			AdView.scheduleRefresh(this.requestTask.adView, true);
		}
	}

}
