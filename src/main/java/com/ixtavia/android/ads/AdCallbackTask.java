/*
 * Runnable that either shows the response handler's ad through AdShowTask or reports a failed
 * load.
 */
package com.ixtavia.android.ads;

class AdCallbackTask implements Runnable
{
	final AdViewResponseHandler handler;
	private final boolean show;

	AdCallbackTask(AdViewResponseHandler handler, boolean show)
	{
		this.handler = handler;
		this.show = show;
	}

	public void run()
	{
		if (this.show)
		{
			new AdShowTask(this).run();
		} else {
			// A null AdData makes AdLoadedNotifier call onFailedToReceiveAd.
			new AdLoadedNotifier(this.handler.adView, null).run();
		}
	}

}
