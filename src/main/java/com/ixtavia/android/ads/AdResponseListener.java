package com.ixtavia.android.ads;

import org.json.JSONObject;

/**
 * Receives the server's JSON answer to an AdRequest.
 */
interface AdResponseListener
{
	// null when the server could not be reached
	public void onResponse(JSONObject response);
}
