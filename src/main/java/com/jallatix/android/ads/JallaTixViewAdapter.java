/*
 * Drives an ad view. It builds ad request and confirm messages from device and view data, and
 * applies server responses by refreshing the banner and rescheduling periodic requests on one
 * shared Timer. It also turns banner clicks into browser, dialer or download actions. Tracking
 * URLs go through a background TrackSendThread that calls back into sendTrackGet and sendTrakMsg,
 * and results go back to the view by record index. Click debounce state and the show counter are
 * static, so every adapter in the process shares them.
 */
package com.jallatix.android.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.format.Time;

import com.jallatix.android.ads.msg.ConfirmAdMsg;
import com.jallatix.android.ads.msg.EventType;
import com.jallatix.android.ads.msg.IResAdMsg;
import com.jallatix.android.ads.msg.JallaTixUtility;
import com.jallatix.android.ads.msg.RequestAdMsg;
import com.jallatix.android.ads.msg.RequestTrackingTimeMsg;
import com.jallatix.android.ads.msg.ResponseAdMsg;
import com.jallatix.android.ads.net.RequesetHelper;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class JallaTixViewAdapter {
	/**
	 * Message codes for dialogHandler; DownloadHandler switches on these values, so senders and
	 * that handler must use the same numbers.
	 */
	public static final int DOWNLOAD_DIALOG_UPDATE = 1;
	public static final int DOWNLOAD_DIALOG_CLOSE = 2;
	public static final int DOWNLOAD_NOT_ENOUGH_DIRSPACE = 3;
	public static final int DOWNLOAD_CANCEL = 4;
	public static final int DOWNLOAD_COMPLETE = 5; 
	public static final int DOWNLOAD_DISCONNECT = 6;
	
	/**
	 * Static, so shared across adapters; BannerSwitchHandler treats a value of exactly 1 as the
	 * first showing.
	 */
	static int showCount = 0;
	/**
	 * With lastClickAdID, the time of the last accepted click, used by OnClickBanner to ignore
	 * repeat clicks on the same ad within 5 seconds.
	 */
	static Time lastClickTime = null;
	static int lastClickAdID = 0;
	
	/**
	 * Created once when the class loads; CancelDialogListener and other download code post their
	 * status codes here.
	 */
	public static Handler dialogHandler = new DownloadHandler(); 
	
	private static Timer sharedTimer;
	/**
	 * Copied from every ad response, even unsuccessful ones; trackTimeType 1 enables the
	 * first-show timing report in BannerSwitchHandler.
	 */
	private int trackType;
	private int trackTimeType;
	/**
	 * Holds the timing data that BannerSwitchHandler fills with an end time before reporting the
	 * first showing.
	 */
	RequestTrackingTimeMsg trackTimeMsg = new RequestTrackingTimeMsg();
	RequestTrackingTimeMsg trackMsg = new RequestTrackingTimeMsg();
	/**
	 * Last successful response with a non-zero ad ID; clicks are ignored while it is null.
	 */
	private ResponseAdMsg currentAd = null;
	private boolean canClick = true;
	private boolean canReqAD = true;
	/**
	 * Taken from the current ad and echoed back in every confirm message.
	 */
	private String checkCode = "";
	/**
	 * Sent in both request and confirm messages; 0 means no ad has been set.
	 */
	private int adID = 0;
	private String modelType;
	private TelephonyManager telephonyManager;
	/**
	 * Updated by buildRequestMsg from its active-network check.
	 */
	private boolean networkConnected = true;
	
	/**
	 * Started in the constructor; its handler receives the tracking sends queued by sendTrackMsg.
	 */
	TrackSendThread trackThread = null;
	
	IJallaTixView view;
	private TimerTask refreshTask;
	RequesetHelper requestHelper;
	
	/**
	 * Starts the tracking thread at once, so each adapter owns one looper thread. The first
	 * refresh task is created here but is not scheduled until StartRequeset runs or a successful
	 * response arrives.
	 */
	public JallaTixViewAdapter(IJallaTixView jallaTixView) {
		this.view = jallaTixView;
		modelType = Build.MODEL;
		telephonyManager = (TelephonyManager) view.getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		refreshTask =new AdRequestTask(this);
		requestHelper = new RequesetHelper();
		
		trackThread = new TrackSendThread(this);
		trackThread.start();
	}

	/**
	 * Confirm messages carry the current ad ID and check code; each caller sets the event type,
	 * SHOW or CLICK, afterwards.
	 */
	private ConfirmAdMsg buildConfirmMsg() {
		ConfirmAdMsg confirmMsg = new ConfirmAdMsg();
		confirmMsg.setAdID(this.getAdID());
		confirmMsg.setCheckCode(checkCode);
		confirmMsg.setMachineUniqueID(telephonyManager.getDeviceId());
		confirmMsg.setPublisherID(view.getPublisherID());
		
		return confirmMsg;
	}

	/**
	 * The network type defaults to 2 and becomes 1 only when the active network is Wi-Fi. It stays
	 * 2 if there is no active network or the lookup throws. Example: active mobile data yields 2
	 * with networkConnected true, and no active network yields 2 with networkConnected false.
	 */
	final RequestAdMsg buildRequestMsg() {
		RequestAdMsg requestMsg;
		//1 表示WiFi，2 表示其他网络
		byte networkState = 2;
		
		//有网络连接即表示连上了网络
		try
		{
			ConnectivityManager cm = (ConnectivityManager)view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			
			cm.getAllNetworkInfo();
			NetworkInfo info = cm.getActiveNetworkInfo(); 
			
	        if(info != null){
	        	
	        	if (info.getType() == ConnectivityManager.TYPE_WIFI)
	        		networkState = 1;
	        	else
	        		networkState = 2;
	        	networkConnected = true;
	        } else{
	        	networkConnected = false;
	        }
		}catch(Exception e)
		{
		}
		
		requestMsg = new RequestAdMsg();
		requestMsg.setAdID(adID);
		requestMsg.setAdOfSize(view.getViewSize());
		requestMsg.setKeyWord(view.getKeyWord());
		requestMsg.setMachineUniqueID(telephonyManager.getDeviceId());
		requestMsg.setModelType(modelType);
		requestMsg.setNetworkState(networkState);
		requestMsg.setPublisherID(view.getPublisherID());
		requestMsg.setSystemVersion(android.os.Build.VERSION.RELEASE);
		return requestMsg;
	}

	
	/**
	 * Sends the SHOW confirm on the calling thread, unlike reportConfirm, which uses a thread of
	 * its own.
	 */
	private void sendShowConfirm() {
		ConfirmAdMsg confirmMsg = buildConfirmMsg();
		confirmMsg.setEventType(EventType.SHOW);
		requestHelper.sendConfirm(confirmMsg);
	}
	
	/**
	 * Runs on the tracking thread through TrackSendHandler and reports each outcome to the view
	 * with setDeleteIndex. The flag is true only for HTTP 200, and false when there is no network
	 * name, a non-200 status or an IOException, so the view can drop or keep the record with that
	 * index.
	 */
	void sendTrackGet(int nindex, String sRecordValue) {
		if(view.getNetWorkName() == null){
			view.setDeleteIndex(nindex, false);
		}
		else{
			String url = sRecordValue;
			BasicHttpParams httpparams = new BasicHttpParams();
			// Short 800 ms connect and read timeouts bound how long one request can hold the
			// single tracking thread.
			HttpConnectionParams.setConnectionTimeout(httpparams, 800);//设置请求超时800毫秒
			HttpConnectionParams.setSoTimeout(httpparams, 800); //设置等待数据超时800毫秒
			JallaTixUtility.DebugLog("Sendmsg before",url);
			HttpClient httpclient = new DefaultHttpClient(httpparams);
			HttpGet httpGet = new HttpGet(url);
			
			try{
				
				HttpResponse httpresponse = httpclient.execute(httpGet);
				int statusCode = httpresponse.getStatusLine().getStatusCode();
				if(statusCode == 200){
					
					JallaTixUtility.DebugLog("SendM4",url);
					view.setDeleteIndex(nindex, true);
					}
				else {
		            JallaTixUtility.DebugLog("GET", "Bad Request!");
		            JallaTixUtility.DebugLog("Bing", url);
		            view.setDeleteIndex(nindex, false);
		        }
			}catch(IOException e) { 
				JallaTixUtility.DebugLog("send msg Fail:", e.toString()); 
				view.setDeleteIndex(nindex, false);
			} finally {
				// A new client is built per call, so shutting its connection manager down in
				// finally releases its connections whatever the outcome.
				httpclient.getConnectionManager().shutdown();
			}
		}
	}
	
	/**
	 * Status 1 means success. On failure nothing changes except a SHOW confirm for a non-zero ad
	 * ID, sent with the ad ID and check code already held. On success the ad ID is always stored,
	 * and a non-zero one also replaces the current ad, refreshes the banner and restarts the
	 * refresh schedule.
	 */
	final void handleAdResponse(IResAdMsg msg) {

		ResponseAdMsg currentAds = (ResponseAdMsg) msg;
		this.trackTimeType = currentAds.getTrackTimeType();
		this.trackType = currentAds.getTrackType();

		//状态 1 表示成功
		if (msg.getStatusID() != 1) {
			if (currentAds.getAdID() != 0) {
				sendShowConfirm();
			}
		} else {
			setAdID(currentAds.getAdID());
			if (currentAds.getAdID() != 0) {
				this.currentAd = currentAds;
				((JallaTixView)view).refreshBanner(currentAds.getDefaultHTML(), currentAds.getAdID(), currentAds.getLogoURL());
				checkCode = currentAd.getCheckCode();
				sendShowConfirm();
				JallaTixUtility.DebugLog("JallaTixSDK ", "you get a new ad");
				// A TimerTask cannot be scheduled again once cancelled, so a new AdRequestTask is
				// built; the view interval serves as both the first delay and the period.
				refreshTask.cancel();
				refreshTask =new AdRequestTask(this);
				JallaTixUtility.DebugLog("refresh interval",view.getInterval()+"s");
				getTimer().schedule(refreshTask, view.getInterval(), view.getInterval());
			}
		}
	}
	
	private boolean endsWithExt(String fileName, final String ext) {
		String fileExt = fileName.substring(fileName.lastIndexOf(".") + 1);
		return ext.equals(fileExt);
	}
	
	/**
	 * Lazily creates one Timer shared by all adapters, so every refresh task runs on the same
	 * timer thread.
	 */
	public static final Timer getTimer() {
		if (sharedTimer == null) {
			sharedTimer = new Timer();
		}
		return sharedTimer;
	}

	/**
	 * Ignores clicks until an ad has arrived, and ignores repeat clicks on the same ad ID less
	 * than 5000 ms apart. Example: clicks at 0, 3000 and 6000 ms on one ad act only at 0 and 6000,
	 * since 3000 - 0 is under 5000 and 6000 - 0 is not. Action type 1 opens a link, 2 downloads or
	 * opens one, and 3 dials.
	 */
	public void OnClickBanner() {
	
		if (currentAd == null) //no ad received yet
			return;
		Time time = new Time("Asia/Chongqing");
		time.setToNow();
		
		// A click on a different ad always proceeds and restarts the 5-second window.
		if (lastClickAdID != getAdID()){
			lastClickAdID = getAdID();
			lastClickTime = new Time(time);
		}else{
			
			if (time.toMillis(true) - lastClickTime.toMillis(true) < 5000)
				return;
			else
				lastClickTime = new Time(time);
		}
		
		JallaTixUtility.DebugLog("IN",time.toString());
		switch (currentAd.getActionType().getValue()) {
		case 1: //打开链接
			try {
				Uri uri = Uri.parse(currentAd.getClickHTML());
				JallaTixUtility.DebugLog("url_test",currentAd.getClickHTML());
				// The decoded string is used for the tel: check and for dialing; the view intent
				// still uses the undecoded Uri.
				String url = URLDecoder.decode(uri.toString(),"US-ASCII");
				
				Intent intent= new Intent();
				//url是否以tel:开头
	           
	            if (url.startsWith("tel:")) 
	            { 
	            	StringBuilder str = new StringBuilder(url);
	                int intShowIndex=str.toString().indexOf('/'); 
	            
	                if (intShowIndex!=-1) 
	                    str=str.delete(intShowIndex,intShowIndex+2);
	                    
	                Uri phoneUri = Uri.parse(str.toString());
	                intent = new Intent( Intent.ACTION_DIAL, phoneUri );
	            } 
	            else
	            {
					
	            	intent =
						new Intent(Intent.ACTION_VIEW, uri);
	            	
	            }
				view.getContext().startActivity(intent);
				reportConfirm();
			} catch (Exception e) {
				JallaTixUtility.DebugLog("Goto URL Error", currentAd.getClickHTML(), e);
			}
			break;
		case 2: //下载文件
			try {
				Uri uri = Uri.parse(currentAd.getClickHTML());
				JallaTixUtility.DebugLog("url_test",currentAd.getClickHTML());
				final String url = URLDecoder.decode(uri.toString(),"US-ASCII");
				
				// Only URLs whose last dot-suffix is exactly apk get the download prompt, titled
				// with the text after the last slash. The CLICK confirm is sent as soon as the
				// prompt is shown, before the user chooses.
				if(endsWithExt(url, "apk")){
					String mFileName = url.substring(url.lastIndexOf("/") + 1);			
					AlertDialog alertDialog = new AlertDialog.Builder(view.getContext())
							.setTitle(mFileName).setCancelable(true)							
							.setMessage("是否要下载该应用程序？")
							.setPositiveButton("确定", 
									new DownloadConfirmListener(this, url))
							.setNegativeButton("取消",
									new DialogDismissListener(this)).show();
					reportConfirm();
				}	
				else{
					
					Intent intent= new Intent();
					//url是否以tel:开头
		            
		            if (url.startsWith("tel:")) 
		            { 
		            	StringBuilder str = new StringBuilder(url);
		                int intShowIndex=str.toString().indexOf('/'); 
		            
		                if (intShowIndex!=-1) 
		                    str=str.delete(intShowIndex,intShowIndex+2);
		                    
		                Uri phoneUri = Uri.parse(str.toString());
		                intent = new Intent( Intent.ACTION_DIAL, phoneUri );
		            } 
		            else
		            {
						
		            	intent =
							new Intent(Intent.ACTION_VIEW, uri);
		            }
					view.getContext().startActivity(intent);
					reportConfirm();
				}
				// Reached only when no exception was thrown above.
				canClick = false;
				
			} catch (Exception e) {
				JallaTixUtility.DebugLog("Goto URL Error", currentAd.getClickHTML(), e);
			}
			break;
		case 3: //拨打电话
			
			// Dialing happens only if the click target contains "tel"; otherwise the click does
			// nothing and no confirm is sent.
			if(currentAd.getClickHTML().contains("tel")){
				StringBuilder str = new StringBuilder(currentAd.getClickHTML());
	            int intShowIndex=str.toString().indexOf('/'); 
	            
                if (intShowIndex!=-1) 
                    str=str.delete(intShowIndex,intShowIndex+2);
                    
                Uri phoneUri = Uri.parse(str.toString());
                Intent intent = new Intent( Intent.ACTION_DIAL, phoneUri );
                view.getContext().startActivity(intent);         
				reportConfirm();
				canClick = false;
			}
						
			break;
		}
	}
	
	/**
	 * Replaces any pending refresh task with a new one that runs at once and then every interval.
	 */
	public void StartRequeset() {
		refreshTask.cancel();
		refreshTask =new AdRequestTask(this);
		getTimer().schedule(refreshTask, 0 ,view.getInterval());
	}

	public final int getAdID() {
		return adID;
	}
	
	/**
	 * Uses external storage when it is mounted, otherwise the system root directory path.
	 */
	public String getFilePath(){
		String mPath = "";
		
		String state = Environment.getExternalStorageState();
	        
		if (state.equals(Environment.MEDIA_MOUNTED))
		{
			mPath = Environment.getExternalStorageDirectory().toString(); 			 
		} else {
			mPath = Environment.getRootDirectory().toString();
		}
		
		return mPath;
	}

	public final RequesetHelper getReqHelper() {
		return requestHelper;
	}
	
	public int getTimes(){
		return showCount;
	}

	
	public int getTrackTimeType(){
		return trackTimeType;
	}
	
	public int getTrackType(){
		return trackType;
	}
	
	public final synchronized boolean isCanReqAD() {
		return canReqAD;
	}
	
	/**
	 * Sends a CLICK confirm on a new ConfirmMsgSender thread, so the click handler returns without
	 * waiting on the network.
	 */
	public void reportConfirm() {
		ConfirmAdMsg confirmMsg = buildConfirmMsg();
		confirmMsg.setEventType(EventType.CLICK);
		new ConfirmMsgSender(this, confirmMsg).start();
	}
	
	/**
	 * Queues a record as message 1 for TrackSendHandler, and the bundle keys must match the ones
	 * it reads. trackThread.handler is assigned inside that thread's run, so this requires the
	 * thread to have started its looper.
	 */
	public void sendTrackMsg(int nIndex, String sRecord){
		
		Message doServcieMsg = trackThread.handler.obtainMessage();
		doServcieMsg.what = 1;
		Bundle bundle = new Bundle();
		bundle.putInt("RECORDINDEX", nIndex);
		bundle.putString("RECORDVAVLUE", sRecord);
		doServcieMsg.setData(bundle);
		trackThread.handler.sendMessage(doServcieMsg);
	}
	
	/**
	 * Returns true only for an HTTP 200 reply, and false with no network name, another status or
	 * an IOException. It runs synchronously, with 500 ms timeouts, on whatever thread calls it.
	 */
	public Boolean sendTrakMsg(String url) {
		Boolean b = false;
		if(view.getNetWorkName() == null){
			b = false;
		}
		else{
			
			BasicHttpParams httpparams = new BasicHttpParams();
			
			HttpConnectionParams.setConnectionTimeout(httpparams, 500);//设置请求超时500毫秒
			HttpConnectionParams.setSoTimeout(httpparams, 500); //设置等待数据超时500毫秒
			JallaTixUtility.DebugLog("Sendmsg before",url);
			HttpClient httpclient = new DefaultHttpClient(httpparams);
			HttpGet httpGet = new HttpGet(url);
			
			try{
				HttpResponse httpresponse = httpclient.execute(httpGet);
				int statusCode = httpresponse.getStatusLine().getStatusCode();
				if(statusCode == 200){
					b = true;
					JallaTixUtility.DebugLog("SendmsgSuccess",url);
					}
				else {
		            b = false;
		        }
			}catch(IOException e) { 
				JallaTixUtility.DebugLog("send msg Fail:", e.toString()); 
				b = false;
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			
		}
		return b;
	}

	/**
	 * Storing a new ad ID also re-enables clicks.
	 */
	public final void setAdID(int adID) {
		this.adID = adID;
		this.canClick = true;
	}

	/**
	 * Synchronized like isCanReqAD, so the latest value of the flag is seen across threads.
	 */
	public final synchronized void setCanReqAD(boolean canReqAD) {
		this.canReqAD = canReqAD;
	}
}
