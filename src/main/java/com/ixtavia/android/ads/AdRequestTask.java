/*
 * Reserves a slot, runs a fresh AdRequest and, when asked, posts an AdLoadedNotifier. It then
 * posts an AdDisplayTask for a usable ad, or clears requestInProgress and reschedules.
 */
package com.ixtavia.android.ads;

import android.util.Log;

class AdRequestTask implements Runnable
{
	private final boolean notifyListener;
	final AdView adView;

	AdRequestTask(AdView adView, boolean notifyListener)
	{
		this.adView = adView;
		this.notifyListener = notifyListener;
	}

	public void run()
	{
		try
		{
			int slot = AdView.nextAdSlot(this.adView);
			
			AdRequest request = new AdRequest(this.adView.context);
			AdData ad = request.requestAd();
			if (this.notifyListener)
			{
				this.adView.handler.post(new AdLoadedNotifier(this.adView, ad));
			}
			if (ad != null)
			{
				
				// An ad is dropped when its type is None or Unknow, when a Text ad has empty or
				// missing text, or when a Banner ad has no image.
				boolean needsRotate = (ad.getType() == AdType.None) || (ad.getType() == AdType.Unknow);
				boolean isNotValid = ((ad.getType() == AdType.Text) && ((ad.getText() == null) || (ad.getText().length() <= 0)));
				needsRotate = (needsRotate) || isNotValid;
				needsRotate = (needsRotate) || ((ad.getType() == AdType.Banner) && (ad.getImage() == null));   //如果是banner，有banner资源
				
				if (!needsRotate)
				{
					this.adView.post(new AdDisplayTask(this, ad, slot));
				}
				else {
					this.adView.requestInProgress = false;
					if (this.adView.autoRefresh)
					{
						AdView.scheduleRefresh(this.adView, true);
					}
				}
			}
			else {
				this.adView.requestInProgress = false;
				// When the listener was notified, a missing ad does not reschedule a refresh.
				if ((this.adView.autoRefresh) && (!this.notifyListener))
				{
					AdView.scheduleRefresh(this.adView, true);
				}
			}
		}
		catch (Exception e)
		{
			this.adView.requestInProgress = false;
			Log.e("AdClientSDK", "Unhandled exception requesting a fresh ad.", e);
		}
	}

}
