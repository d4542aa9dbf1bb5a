/*
 * Background looper thread that creates and owns the TrackRecordHandler; its handler field stays
 * null until run has executed, so posting must wait until then.
 */
package com.jallatix.android.ads;

import android.os.Handler;
import android.os.Looper;

class TrackRecordThread extends Thread 
{

	final JallaTixView adView;
	public Handler handler = null; 

	TrackRecordThread(JallaTixView jallaTixView)
	{
		super();
		adView = jallaTixView;
	}

	@Override 
	public void run() 
	{
		Looper.prepare(); 
		if(handler == null)
		{
			handler = new TrackRecordHandler(this);
			Looper.loop(); 
		}
	}
}
