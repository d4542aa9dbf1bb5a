package com.jallatix.android.ads;

import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.animation.AlphaAnimation;

import com.jallatix.android.ads.msg.JallaTixUtility;

class BannerSwitchHandler extends Handler
{

	final JallaTixView adView;

	BannerSwitchHandler(JallaTixView jallaTixView)
	{
		adView = jallaTixView;
	}

	
	@Override
	public void handleMessage(Message bseModel) {
		super.handleMessage(bseModel);
		switch(bseModel.what)
		{
			case 3: //切换显示新的广告
				AlphaAnimation aa = new AlphaAnimation(1,0.1f);
				aa.setDuration(3000);
				AlphaAnimation aa2 = new AlphaAnimation(0.1f, 1);
				aa2.setDuration(3000);
				
				adView.logoView.startAnimation(aa);
				adView.bannerView.startAnimation(aa);
				adView.bannerView.setImageBitmap(adView.bannerBitmap);
				if (adView.oldBannerBitmap != null)
					adView.oldBannerBitmap.recycle();
				
				if (adView.getLogoFile((String)bseModel.obj))
				{
					adView.logoView.setImageBitmap(adView.logoBitmap);
					adView.logoView.startAnimation(aa2);
					JallaTixUtility.DebugLog("logoCurrImage", "C + " + adView.logoBitmap.toString());
				}
				adView.bannerView.startAnimation(aa2);
				
				if (adView.adapter.getTimes() == 1)
				{
					Time time = new Time("Asia/Chongqing");
					time.setToNow();
		    		adView.trackTimeMsg.setEndTime(time);
		    		adView.trackTimeMsg.setTimeType(4);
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
				else if (adView.adapter.getTimes() == 1)	
				{
		    		Time time = new Time("Asia/Chongqing");
		    		time.setToNow();
		    		adView.trackTimeMsg.setEndTime(time);
		    		adView.trackTimeMsg.setTimeType(4);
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
