/*
 * Applies tracking record changes on the record thread. Message 1 appends a new URL record to both
 * the in-memory list and the track file, and message 2 settles a send attempt by index. Handling
 * both on one looper keeps list and file updates in order.
 */
package com.jallatix.android.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jallatix.android.ads.msg.JallaTixUtility;
import com.jallatix.android.ads.msg.TrackEntity;
import com.jallatix.android.ads.msg.TrackEntity.EntityState;

class TrackRecordHandler extends Handler {

	
	final TrackRecordThread recordThread;
	
	TrackRecordHandler(TrackRecordThread trackRecordThread)
	{
		recordThread = trackRecordThread;
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);

		switch(msg.what)
		{
			case 1:
			{
				//insert track url record to file;
				String sRecord = msg.getData().getString("INSERTVALUE");
				// The new index is one past the file's largest, so a largest index of 7 gives 8.
				// The same index goes into the list and the file, so later send results can be
				// matched to both.
				int index = recordThread.adView.trackFile.getMaxIndex();
				index++;
				
				TrackEntity lastTrack = new TrackEntity(index, sRecord);
				recordThread.adView.trackList.add(lastTrack);
				
				recordThread.adView.trackFile.insertRecord(index, sRecord);
			}
			break;
			
			case 2:
			{
	    		//update trackArray and TrackFile
				//delete track
	    		Bundle b = msg.getData();
	    		boolean bHasSend = b.getBoolean("SendResult");
	    		int nHasIndexSend = b.getInt("RECORDINDEX");	    		
	    		TrackEntity entity = TrackEntity.getEntityByIndex(recordThread.adView.trackList, nHasIndexSend);	    		
	    		// An index no longer in the list yields null and is ignored.
	    		if (entity != null)
	    		{	    			
		    		// Success deletes the record from the list and the file; failure returns it to
		    		// Idle so TrackQueueRunner retries it on a later tick.
		    		if (bHasSend)
		    		{
			    		recordThread.adView.trackList.remove(entity);
			    		recordThread.adView.trackFile.deleteRecord(Integer.toString(nHasIndexSend));
		    		}
		    		else
		    		{
		    			entity.entityState = EntityState.Idle;
		    		}	    			
	    		}
			}
			break;
			
			default:
				JallaTixUtility.DebugLog("refresh showMsg", "msg is param is wrong");
				break;
		}
	}	
}
