/*
 * Turns the server reply into an ads-enabled flag through AdView and posts it to the view's
 * handler as an AdCallbackTask.
 */
package com.ixtavia.android.ads;

import org.json.JSONObject;

class AdViewResponseHandler implements AdResponseListener
{
	final AdView adView;

	AdViewResponseHandler(AdView adView)
	{
		this.adView = adView;
	}

	@Override
	public void onResponse(JSONObject response)
	{
		final boolean show = AdView.adsEnabled(this.adView, response);
		this.adView.handler.post(new AdCallbackTask(this, show));
	}

}
