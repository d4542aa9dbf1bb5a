/*
 * Looper thread created and started by each adapter; it builds TrackSendHandler in run, so its
 * handler is null until the thread is running.
 */
package com.jallatix.android.ads;

import android.os.Handler;
import android.os.Looper;

class TrackSendThread extends Thread 
{

	final JallaTixViewAdapter adapter;
	
	public Handler handler = null; 

	TrackSendThread(JallaTixViewAdapter jallaTixViewAdapter)
	{
		super();
		adapter = jallaTixViewAdapter;
	}

	@Override 
	public void run() 
	{
		Looper.prepare(); 
		if(handler == null)
		{
			handler = new TrackSendHandler(this);
		}
		Looper.loop(); 
	}
	
}
