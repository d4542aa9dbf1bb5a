/*
 * Ad view with a logo on the left and a stretched banner image filling the rest. The constructor
 * builds both views and loads the unsent tracking records from the database. It then starts a
 * record thread, schedules a queue runner after 4.5 s, records the start time and starts the
 * adapter's requests. Each refreshBanner call downloads and decodes the banner, caches the logo as
 * a file, may queue a tracking record, and sends the logo URL to BannerSwitchHandler. The record
 * thread receives inserts as message 1 and delete notices as message 2.
 */
package com.jallatix.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallatix.android.ads.msg.JallaTixUtility;
import com.jallatix.android.ads.msg.RequestTrackingMsg;
import com.jallatix.android.ads.msg.RequestTrackingTimeMsg;
import com.jallatix.android.ads.msg.TrackEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 广告视图：左边是广告主的logo，右边是广告横幅
 */
public class JallaTixView extends RelativeLayout implements IJallaTixView {
	private final String publisherID;
	private final AdOfSize viewSize;
	private final int interval; // 刷新间隔，秒
	private final String keyWord;
	private final boolean testing;

	ImageView logoView;
	ImageView bannerView;
	Bitmap bannerBitmap = null;
	/**
	 * Set to the previous banner each time a new one decodes.
	 */
	Bitmap oldBannerBitmap = null;
	Bitmap logoBitmap = null;
	private String logoPath = null; // logoBitmap所在的文件

	JallaTixViewAdapter adapter;
	RequestTrackingTimeMsg trackTimeMsg = new RequestTrackingTimeMsg();
	/**
	 * Starts out holding every record that trackFile returns at construction.
	 */
	CopyOnWriteArrayList<TrackEntity> trackList;
	JallaTixSqliteManager trackFile;
	Handler trackHandler;
	private TrackRecordThread recordThread;
	private BannerSwitchHandler switchHandler;

	public JallaTixView(Context context, String publisherID, AdOfSize viewSize, int interval, String keyWord,
			boolean testing) {
		super(context);
		this.publisherID = publisherID;
		this.viewSize = viewSize;
		this.interval = interval;
		this.keyWord = keyWord;
		this.testing = testing;

		logoView = new ImageView(context);
		// Id 1 anchors the banner's RIGHT_OF rule.
		logoView.setId(1);
		RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		addView(logoView, logoParams);
		bannerView = new ImageView(context);
		// FIT_XY stretches the banner to the view's bounds, whatever its aspect ratio.
		bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
		bannerView.setOnClickListener(new BannerClickListener(this));
		RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		bannerParams.addRule(RelativeLayout.RIGHT_OF, 1);
		addView(bannerView, bannerParams);

		// 上次没有发送成功的跟踪记录
		trackFile = new JallaTixSqliteManager(context);
		trackList = trackFile.GetAllRecord();
		recordThread = new TrackRecordThread(this);
		recordThread.start();
		trackHandler = new Handler();
		// Handler() binds to the looper of the thread that builds the view, so the first queue run
		// happens there after 4.5 s.
		trackHandler.postDelayed(new TrackQueueRunner(this), 4500);
		switchHandler = new BannerSwitchHandler(this);

		// The start time uses the same time zone as the tracking timestamps.
		Time startTime = new Time(JallaTixUtility.TIMEZONE_STRING);
		startTime.setToNow();
		trackTimeMsg.setStartTime(startTime);
		adapter = new JallaTixViewAdapter(this);
		// This is the last step, so every field above is set before the adapter starts requesting.
		adapter.StartRequeset();
	}

	private File logoFile(String logoURL) {
		// Names the file after the part of the URL past its last slash, so a URL ending in
		// /a/logo.png becomes jallatix_logo.png in the adapter's folder. Two URLs with the same
		// last part share one file, and a URL with no slash is used whole.
		return new File(adapter.getFilePath(), "jallatix_" + logoURL.substring(logoURL.lastIndexOf("/") + 1));
	}

	/**
	 * 在广告请求的线程中取得新的横幅和logo，再交给BannerSwitchHandler显示
	 */
	public void refreshBanner(String defaultHTML, int adID, String logoURL) {
		byte[] data;
		try {
			// A malformed URL drops this refresh and keeps the banner already shown.
			data = adapter.getReqHelper().getResourceStream(defaultHTML);
		} catch (MalformedURLException e) {
			return;
		}
		// decodeByteArray returns null for bytes that are not an image, so such a download is
		// skipped as well.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			return;
		}
		// The banner fields shift only after a successful decode.
		oldBannerBitmap = bannerBitmap;
		bannerBitmap = bitmap;

		// logo存为文件，getLogoFile从文件读取
		try {
			File logo = logoFile(logoURL);
			// An empty URL or an already cached file skips the download, so each logo is fetched
			// once per file name.
			if (logoURL.length() > 0 && !logo.isFile()) {
				byte[] logoData = adapter.getReqHelper().getResourceStream(logoURL);
				// Empty data writes no file, so a later refresh tries the download again.
				if (logoData.length > 0) {
					FileOutputStream out = new FileOutputStream(logo);
					out.write(logoData);
					out.close();
				}
			}
		} catch (IOException e) {
			// Logo failures are only logged, and the banner still goes to the handler.
			JallaTixUtility.DebugLog("refreshBanner", e.toString());
		}

		// Track type 1 records one display for each refreshed banner.
		if (adapter.getTrackType() == 1) {
			recordTrack(adID);
		}
		// The handler gets code 3 with the logo URL as the object, and getLogoFile can find the
		// cached file from that URL.
		Message msg = switchHandler.obtainMessage(3, logoURL);
		switchHandler.sendMessage(msg);
	}

	/**
	 * 用户行为跟踪：记下展示的广告，由TrackQueueRunner发送
	 */
	private void recordTrack(int adID) {
		// The device id can be null, and orEmpty turns null into JallaTixUtility.emptyString.
		String machineID = ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		// The date and hour patterns are joined by a space and formatted in the same time zone as
		// the start time.
		SimpleDateFormat format = new SimpleDateFormat(JallaTixUtility.TIMEFORMAT_STRING + " "
				+ JallaTixUtility.TIMEFORMAT_H_STRING);
		format.setTimeZone(TimeZone.getTimeZone(JallaTixUtility.TIMEZONE_STRING));

		RequestTrackingMsg trackMsg = new RequestTrackingMsg();
		// Strings that can be null go through orEmpty, so no null field reaches the message text.
		trackMsg.setPublisherID(orEmpty(publisherID));
		trackMsg.setmachineUniqueID(orEmpty(machineID));
		trackMsg.setmodelType(orEmpty(Build.MODEL));
		trackMsg.setsystemVersion(orEmpty(Build.VERSION.RELEASE));
		trackMsg.setNetworkState(orEmpty(getNetWorkName()));
		trackMsg.setEventID(String.valueOf(adID));
		trackMsg.setEventTimeStr(format.format(new Date()));

		// The record's text is sent to the record thread's handler as message 1 under the key
		// INSERTVALUE.
		Message msg = recordThread.handler.obtainMessage(1);
		Bundle bundle = new Bundle();
		bundle.putString("INSERTVALUE", trackMsg.toString());
		msg.setData(bundle);
		recordThread.handler.sendMessage(msg);
	}

	private static String orEmpty(String value) {
		return value == null ? JallaTixUtility.emptyString : value;
	}

	/**
	 * logo已在logoBitmap中时为true
	 */
	public boolean getLogoFile(String logoURL) {
		// A null or empty URL means there is no logo.
		if (logoURL == null || logoURL.length() == 0) {
			return false;
		}
		File logo = logoFile(logoURL);
		if (!logo.isFile()) {
			return false;
		}
		// Decodes only when the file differs from the last one decoded, so repeated calls with one
		// URL reuse logoBitmap. The path is recorded even when decoding gives null, so that file
		// is not decoded again.
		if (!logo.getPath().equals(logoPath)) {
			logoBitmap = BitmapFactory.decodeFile(logo.getPath());
			logoPath = logo.getPath();
		}
		return logoBitmap != null;
	}

	@Override
	public boolean isTesting() {
		return testing;
	}

	@Override
	public String getPublisherID() {
		return publisherID;
	}

	@Override
	public AdOfSize getViewSize() {
		return viewSize;
	}

	@Override
	public int getInterval() {
		// Converts seconds to milliseconds, so an interval of 30 returns 30000.
		return interval * 1000;
	}

	@Override
	public String getNetWorkName() {
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Returns null when there is no active network or it is not connected.
		if (info == null || !info.isConnected()) {
			return null;
		}
		// Wi-Fi gives one constant, and any other connected type gives the other.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? JallaTixUtility.WIFISTRING_STRING
				: JallaTixUtility.OTHER_STRING;
	}

	@Override
	public String getKeyWord() {
		return keyWord;
	}

	@Override
	public void setDeleteIndex(int index, boolean sent) {
		// Message 2 passes the record index and whether it was sent, under RECORDINDEX and
		// SendResult, to the record thread.
		Message msg = recordThread.handler.obtainMessage(2);
		Bundle bundle = new Bundle();
		bundle.putInt("RECORDINDEX", index);
		bundle.putBoolean("SendResult", sent);
		msg.setData(bundle);
		recordThread.handler.sendMessage(msg);
	}
}
