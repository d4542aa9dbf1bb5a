/*
 * Records one load-time measurement: a time type code and a span in whole seconds. toString
 * renders both as a two-parameter tracking URL. AdRequestTask sets the type and span directly and
 * sends the URL when tracking is enabled. calulateStaytime instead derives the span from the start
 * and end Time values, which must both be set first.
 */
package com.jallatix.android.ads.msg;

import android.text.format.Time;

import java.net.URLEncoder;

public final class RequestTrackingTimeMsg implements Cloneable{

	/**
	 * These codes are sent unchanged as the TimeType parameter.
	 */
	public static final int firstDe = 1;// 第一次加载
	public static final int averageDe = 2;// 平均
	public static final int evrytimeCaputread = 3;// 每次截图
	public static final int firstexpressingad = 4;// 第一次弹出广告时间
	public static final int clickwebtoloading = 5;// 从点击到web加载

	private int timeType;// 时间类型
	private Time startTime;// 开始时间
	private Time endTime;// 结束时间
	private int timeSpace = 0;// 时间段加载

	public int getTimeSpace() {

		return timeSpace;
	}

	public void setTimeType(int timeType) {
		this.timeType = timeType;
	}
	
	public void setStartTime(Time startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(Time endTime) {
		this.endTime = endTime;
	}

	public void setTimeSpace(int timeSpace) {
		this.timeSpace = timeSpace;
	}

	public void calulateStaytime()// 计算时间段
	{

		// toMillis(true) ignores daylight saving. The long difference is divided before the int
		// cast, so 1999 ms gives 1.
		timeSpace = (int) ((endTime.toMillis(true) - startTime.toMillis(true)) / 1000);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		try {

			sb.append("TimeType");
			sb.append("=");
			sb.append(URLEncoder.encode(Integer.toString(timeType),
					JallaTixUtility.URLENCODING_STRING));

			// timeSpace is sent as whole seconds, and is 0 until a setter or calulateStaytime
			// changes it.
			sb.append("&TimeSpace");
			sb.append("=");
			sb.append(URLEncoder.encode(Integer.toString(timeSpace),
					JallaTixUtility.URLENCODING_STRING));
		} catch (Exception e) {
		}

		String str = "http://stats.adtrack.example/tracktime/Default.aspx?";
		return str + sb.toString();
	}

	@Override
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			System.out.println("RequestTrackingTimeMsg can't clone");
		}
		return o;
	}
}
