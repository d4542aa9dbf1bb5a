/*
 * Reads the last known location, trying GPS before the network provider, and returns it with a
 * number for its source.
 */
package com.selrafen;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class locationmanager 
{
	private final Context context;

	public locationmanager(Context context) 
	{
		this.context = context;
	}

	// {来源(0 无, 1 GPS, 2 网络), 纬度, 经度}
	public double[] getLocation() 
	{
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Index i maps to source i + 1, so a GPS fix gives 1 and a fix from the network provider
		// alone gives 2.
		for (int i = 0; i < providers.length; i++) 
		{
			try 
			{
				// A missing location permission throws SecurityException, and the loop moves on to
				// the next provider.
				Location location = manager.getLastKnownLocation(providers[i]);
				if (location != null) 
				{
					return new double[] { i + 1, location.getLatitude(), location.getLongitude() };
				}
			} 
			catch (SecurityException e) 
			{
			}
		}
		// All zeros when neither provider has a fix, so check the source before using the
		// coordinates.
		return new double[] { 0, 0, 0 };
	}
}
