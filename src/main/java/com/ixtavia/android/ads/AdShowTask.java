/*
 * Asks AdView for a fresh ad for the callback's view, passing true.
 */
package com.ixtavia.android.ads;

class AdShowTask implements Runnable
{
	final AdCallbackTask callbackTask;

	AdShowTask(AdCallbackTask callbackTask)
	{
		this.callbackTask = callbackTask;
	}

	public void run()
	{
		AdView.requestFreshAd(this.callbackTask.handler.adView, true);
	}

}
