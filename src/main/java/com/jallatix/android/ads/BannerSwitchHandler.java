/*
 * Swaps in a newly loaded banner, and a new logo when one can be loaded, using fade animations. On
 * the first showing it also records how long the ad took to appear and may report that time. It
 * reads bitmaps and tracking state directly from the shared JallaTixView and its adapter, so those
 * fields must be filled before message 3 is sent, with the logo key in msg.obj.
 */
package com.jallatix.android.ads;

import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.animation.AlphaAnimation;

import com.jallatix.android.ads.msg.JallaTixUtility;
import com.jallatix.android.ads.msg.RequestTrackingTimeMsg;

class BannerSwitchHandler extends Handler
{

	final JallaTixView adView;

	BannerSwitchHandler(JallaTixView jallaTixView)
	{
		adView = jallaTixView;
	}

	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch(msg.what)
		{
			case 3: //切换显示新的广告
				// Both fades last 3000 ms and bottom out at 10% opacity rather than 0, so the
				// views never fully vanish between images.
				AlphaAnimation fadeOut = new AlphaAnimation(1,0.1f);
				fadeOut.setDuration(3000);
				AlphaAnimation fadeIn = new AlphaAnimation(0.1f, 1);
				fadeIn.setDuration(3000);
				
				adView.logoView.startAnimation(fadeOut);
				adView.bannerView.startAnimation(fadeOut);
				adView.bannerView.setImageBitmap(adView.bannerBitmap);
				if (adView.oldBannerBitmap != null)
					adView.oldBannerBitmap.recycle();
				
				// The logo is replaced and faded in only when getLogoFile accepts the string in
				// msg.obj; otherwise the old logo stays.
				if (adView.getLogoFile((String)msg.obj))
				{
					adView.logoView.setImageBitmap(adView.logoBitmap);
					adView.logoView.startAnimation(fadeIn);
					JallaTixUtility.DebugLog("logoCurrImage", "C + " + adView.logoBitmap.toString());
				}
				adView.bannerView.startAnimation(fadeIn);
				
				// getTimes reads the adapter's static show counter, so this timing runs only while
				// that count is exactly 1.
				if (adView.adapter.getTimes() == 1)
				{
					Time time = new Time("Asia/Chongqing");
					time.setToNow();
		    		adView.trackTimeMsg.setEndTime(time);
		    		adView.trackTimeMsg.setTimeType(RequestTrackingTimeMsg.firstexpressingad);
		    		adView.trackTimeMsg.calulateStaytime();
		    		
		            // The send is a synchronous HTTP call with 500 ms timeouts, made only when the
		            // server asked for time tracking type 1; any failure is swallowed so the
		            // banner switch still completes.
		            try
		            {
		                if(adView.adapter.getTrackTimeType() == 1)
		                {
		                    adView.adapter.sendTrakMsg(adView.trackTimeMsg.toString());
		                }
		            }catch(Exception e) {   
		            }
				}
				else if (adView.adapter.getTimes() == 1)	
				{
		    		Time time = new Time("Asia/Chongqing");
		    		time.setToNow();
		    		adView.trackTimeMsg.setEndTime(time);
		    		adView.trackTimeMsg.setTimeType(RequestTrackingTimeMsg.firstexpressingad);
		    		adView.trackTimeMsg.calulateStaytime();
		    		
		            try
		            {
		                if(adView.adapter.getTrackTimeType() == 1)
		                {
		                    adView.adapter.sendTrakMsg(adView.trackTimeMsg.toString());
		                }
		            }catch(Exception e) {   
		            }
				}
				break;
			
		}
		
	}

}
