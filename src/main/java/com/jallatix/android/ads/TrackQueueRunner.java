/*
 * Polls the view's track list every 4500 ms on trackHandler and hands at most one Idle record per
 * tick to the adapter for sending. It marks that record Sending first, so later ticks skip it
 * until TrackRecordHandler removes it or sets it back to Idle.
 */
package com.jallatix.android.ads;

import com.jallatix.android.ads.msg.TrackEntity;
import com.jallatix.android.ads.msg.TrackEntity.EntityState;

class TrackQueueRunner implements Runnable
{

	final JallaTixView adView;
	
	TrackQueueRunner(JallaTixView jallaTixView) {
		this.adView = jallaTixView;
	}

	@Override
	public void run() {
		// An empty or missing list still reschedules, so polling continues once started.
		if (adView.trackList == null || adView.trackList.isEmpty())	
		{
    		adView.trackHandler.postDelayed(this, 4500);
    		return;
		}
		
		//每次只发送第一条空闲的记录
		for (int i = 0; i < adView.trackList.size(); ++ i){
			TrackEntity trackEntity = adView.trackList.get(i);
			if (trackEntity.entityState != EntityState.Idle)
				continue;
			
			int nindex = trackEntity.nindex;
			String sRecord = trackEntity.sRecord;
			
	        trackEntity.entityState = EntityState.Sending;
	        adView.adapter.sendTrackMsg(nindex, sRecord);	
	        break;
		}
		adView.trackHandler.postDelayed(this, 4500);
	}

}
