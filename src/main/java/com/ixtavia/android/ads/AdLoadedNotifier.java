/*
 * Tells the ad view's listener whether an ad arrived, judged only by whether the AdData given is
 * non-null.
 */
package com.ixtavia.android.ads;

class AdLoadedNotifier implements Runnable
{
	private final AdView adView;
	private final AdData adData;

	AdLoadedNotifier(AdView adView, AdData adData)
	{
		this.adView = adView;
		this.adData = adData;
	}

	public void run()
	{
		// When no listener is set, the result is dropped.
		if (this.adView.listener == null)
		{
			return;
		}
		if (this.adData != null)
		{
			this.adView.listener.onReceiveAd(this.adView);
		} else {
			this.adView.listener.onFailedToReceiveAd(this.adView);
		}
	}

}
