package com.ixtavia.android.ads;

/**
 * Set on an AdView by the app to hear whether each ad it asked for arrived.
 */
public interface AdListener
{
	/**
	 * Called through AdLoadedNotifier when the ad data is non-null.
	 */
	public void onReceiveAd(AdView adView);

	public void onFailedToReceiveAd(AdView adView);
}
