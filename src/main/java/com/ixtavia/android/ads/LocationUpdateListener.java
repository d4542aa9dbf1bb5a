/*
 * Location listener that stores one fix on an AdRequest together with its arrival time, has the
 * request apply it, and then unregisters itself.
 */
package com.ixtavia.android.ads;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

class LocationUpdateListener implements LocationListener
{
	private final AdRequest request;
	private final LocationManager manager;

	LocationUpdateListener(AdRequest request, LocationManager manager)
	{
		this.request = request;
		this.manager = manager;
	}

	// takes the first fix, then stops listening
	public void onLocationChanged(Location location)
	{
		this.request.lastLocation = location;
		// Wall-clock milliseconds at arrival, not the fix's own timestamp.
		this.request.lastLocationTime = System.currentTimeMillis();
		this.request.applyLocation();
		// Removed only after the fix is applied, so any later fix needs a new registration.
		this.manager.removeUpdates(this);
	}

}
