/*
 * Runs on a timer and fetches one ad per run, but only when the adapter allows a request and the
 * view reports a network name. The request message is built once and reused, and each run only
 * refreshes its ad ID. The blocking request is timed, and the elapsed seconds go into the
 * adapter's load-time tracking messages. Which message is used depends on the static counter
 * showCount, which every instance shares. The counter then increases, and responses with track
 * type other than 2 go back to the adapter.
 */
package com.jallatix.android.ads;

import android.text.format.Time;

import com.jallatix.android.ads.msg.IResAdMsg;
import com.jallatix.android.ads.msg.RequestAdMsg;
import com.jallatix.android.ads.msg.RequestTrackingTimeMsg;

import java.util.TimerTask;

class AdRequestTask extends TimerTask {

	/**
	 * Built once by the adapter in the constructor and reused on every run, so fields other than
	 * adID keep their construction-time values.
	 */
	private RequestAdMsg requestMsg;// 请求广告网络包类的对象

	public final synchronized RequestAdMsg getRequestMsg() {
		return requestMsg;
	}

	public AdRequestTask(JallaTixViewAdapter adapter){
		super();
		mAdapter = adapter;
		requestMsg = mAdapter.buildRequestMsg();
	}

	final JallaTixViewAdapter mAdapter;

	@Override
	public void run() {
		if (mAdapter.isCanReqAD()) {

			getRequestMsg().setAdID(mAdapter.getAdID());
			Time temBeginTime = new Time("Asia/Chongqing");
			temBeginTime.setToNow();

			//判断上传哪种时间
			switch (JallaTixViewAdapter.showCount) {
			// Because showCount is static, case 0 means no request has completed in this process
			// yet; case 1 leaves both time types as they are.
			case 0:
				mAdapter.trackTimeMsg.setTimeType(RequestTrackingTimeMsg.firstDe);
				break;
			case 1:
				break;
			default:
				mAdapter.trackMsg.setTimeType(RequestTrackingTimeMsg.averageDe);
				break;
			}
			// With no network name nothing is sent or timed, and showCount is not incremented, so
			// the next run is treated as the same request number.
			if( mAdapter.view.getNetWorkName() != null ){
				IResAdMsg res = mAdapter.getReqHelper().sendAdRequeset(getRequestMsg());// 得到后台的广告网络数据包类的对象
				
				Time temEndTime = new Time("Asia/Chongqing");
				temEndTime.setToNow();
	
				//判断上传哪种时间
				int iTimetemp = (int) (temEndTime.toMillis(true) - temBeginTime.toMillis(true)) / 1000;
				// The cast applies to the millisecond difference before the integer division, so a
				// 2500 ms request records 2 seconds.
				switch (JallaTixViewAdapter.showCount) {
				case 0:
					mAdapter.trackTimeMsg.setTimeSpace(iTimetemp);
					try {
						// 判断加载时间跟踪类型
						if (mAdapter.getTrackTimeType() == 1) {
							mAdapter.sendTrakMsg(mAdapter.trackTimeMsg.toString());
						}
					} catch (Exception e) {
						break;
					}
					break;
				case 1:
					break;
				// Running average over showCount+1 samples: with showCount 2, a stored average of
				// 3 and a new sample of 6, (6 + 2*3) / 3 gives 4.
				default:
					//加载时间的平均
					int iTime = (iTimetemp + JallaTixViewAdapter.showCount
							* mAdapter.trackMsg.getTimeSpace())
							/ (JallaTixViewAdapter.showCount + 1);
					mAdapter.trackMsg.setTimeSpace(iTime);
					try {
						// 判断加载时间跟踪类型
						if (mAdapter.getTrackTimeType() == 1) {
							mAdapter.sendTrakMsg(mAdapter.trackMsg.toString());
						}
					} catch (Exception e) {
						break;
					}
				}
	
				// 总次数加1
				JallaTixViewAdapter.showCount++;

				// Responses with track type 2 still count toward showCount but are not parsed into
				// an ad.
				if (res.getTrackType() != 2)// 非跟踪类型时
					mAdapter.handleAdResponse(res);// 解析广告的网路数据包
			}
		}
	}

}
