/*
 * Runs tracking sends on the send thread's looper. Message 1 carries a record index and URL in its
 * bundle and goes to sendTrackGet, which reports the outcome by index. Message 2 carries a URL in
 * msg.obj and goes to sendTrakMsg, whose result is dropped.
 */
package com.jallatix.android.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jallatix.android.ads.msg.JallaTixUtility;

class TrackSendHandler extends Handler {
	
	final TrackSendThread sendThread;
	TrackSendHandler(TrackSendThread trackSendThread)
	{
		sendThread = trackSendThread;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
			case 1:
				//send track message
			{
				Bundle b = msg.getData();
				int nIndex = b.getInt("RECORDINDEX");
				String sRecordValue = b.getString("RECORDVAVLUE");
										
				// Exceptions are logged rather than rethrown, so one bad record does not end the
				// looper thread.
				try
				{
					sendThread.adapter.sendTrackGet(nIndex,sRecordValue);
				}catch(Exception e)
				{
					JallaTixUtility.DebugLog("sendTrackmsg Eroor", e.toString());
				}
			}
				break;
			
			case 2:	
			{ 
				//send short track message
				String url = msg.obj.toString();				
				try
				{
					sendThread.adapter.sendTrakMsg(url);
				}catch(Exception e)
				{
					JallaTixUtility.DebugLog("sendTrackmsg Eroor", e.toString());
				}
			}
				break;
				
			default:
				break;
		}
	}
	

}
