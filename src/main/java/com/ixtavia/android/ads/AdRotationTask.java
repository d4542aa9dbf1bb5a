/*
 * Runnable that swaps the ad view's waiting banner in for the banner currently shown.
 */
package com.ixtavia.android.ads;

class AdRotationTask implements Runnable
{
	private final AdView adView;
	private final int slot;

	AdRotationTask(AdView adView, int slot)
	{
		this.adView = adView;
		this.slot = slot;
	}

	// brings the waiting ad in place of the shown one
	public void run()
	{
		AdBannerView next = this.adView.nextAdView;
		// Slot 0 means the new ad was the first one and nothing waits. A null next means there is
		// nothing to swap.
		if (this.slot == 0 || next == null)
		{
			return;
		}
		this.adView.nextAdView = null;
		this.adView.removeView(this.adView.currentAdView);
		this.adView.addView(next);
		this.adView.currentAdView = next;
		next.show();
	}

}
