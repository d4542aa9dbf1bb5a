/*
 * Collects device, application and event details for a tracking report. toString renders them as a
 * GET URL whose query carries each field URL-encoded as UTF-8. The constructor seeds most string
 * fields with a single space and the numeric fields with zero, so encoding works without null
 * checks until a setter stores null. Setters overwrite fields one at a time, and clone gives a
 * shallow copy so a filled instance can be reused as a template.
 */
package com.jallatix.android.ads.msg;

import java.net.URLEncoder;

public final class RequestTrackingMsg implements Cloneable {


	/**
	 * Also serves as the default appVersion that the constructor assigns.
	 */
	private final String sdkVersion = "1.1.0.0";// sdk版本

	// 基础字段
	private String publisherID;// 联盟中媒体id
	private String machineUniqueID;// 用户设备唯一ID
	private String modelType;// 使用终端的型号
	private String systemVersion;// 操作系统版本
	private String networkState;// 网络状况
	private String networkService;// 网络服务提供商

	// 发生再APP上的时间
	private String appVersion;// 应用的版本号
	private String eventID;// 事件的ID
	private String eventObject;// 事件发生的对象
	private String screenDisplay;// 手机屏幕窗口的尺寸
	private String systemLanguage;// （手机）操作系统语言版本
	private int stayTime;// 应用在前台停留的时间
	/**
	 * Boxed, but the setter only takes a primitive, and toString unboxes it to write 1 or 0.
	 */
	private Boolean isOnline;// 是否在线
	private String startTime;// 点击EventID的时间

	// 系统事件字段
	private int systemEvent;

	// sdk信息字段
	private String currVersion;// 传给后台的为sdk的协议版本
	private String eventTimeStr;// 事件的时间
	private String sessionID;
	/**
	 * Boxed byte; toString unboxes it through Byte.toString for the ib parameter.
	 */
	private Byte isBroken;
	private String timeZone;
	private String channel;

	public RequestTrackingMsg() {

		publisherID = JallaTixUtility.emptyString;
		machineUniqueID = JallaTixUtility.emptyString;
		modelType = JallaTixUtility.emptyString;
		systemVersion = JallaTixUtility.emptyString;
		networkState = JallaTixUtility.emptyString;
		networkService = JallaTixUtility.emptyString;
		appVersion = sdkVersion;
		eventID = JallaTixUtility.emptyString;
		eventObject = JallaTixUtility.emptyString;
		screenDisplay = JallaTixUtility.emptyString;
		systemLanguage = JallaTixUtility.emptyString;
		stayTime = 0;
		isOnline = false;
		startTime = JallaTixUtility.emptyString;
		systemEvent = 0;
		// The protocol version sent as cv, kept separate from appVersion, which defaults to
		// sdkVersion.
		currVersion = "1.0.0";
		eventTimeStr = JallaTixUtility.emptyString;
		isBroken = 0;
		timeZone = JallaTixUtility.emptyString;
		sessionID = JallaTixUtility.emptyString;
		channel = JallaTixUtility.emptyString;
	}

	// BasicMsg
	public void setPublisherID(String publisherID) {
		this.publisherID = publisherID;
	}

	// BasicMsg
	public void setmachineUniqueID(String machineUniqueID) {
		this.machineUniqueID = machineUniqueID;
	}

	// BasicMsg
	public void setmodelType(String modelType) {
		this.modelType = modelType;
	}

	// BasicMsg
	public void setsystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	// BasicMsg
	public void setNetworkState(String networkState) {
		this.networkState = networkState;
	}

	// BasicMsg
	public void setNetworkService(String networkService) {
		this.networkService = networkService;
	}

	// ApplicationEventMsg
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setEventID(String eventID) {
		this.eventID = eventID;
	}

	public void setEventObject(String eventObject) {
		this.eventObject = eventObject;
	}

	public void setScreenDisplay(String screenDisplay) {
		this.screenDisplay = screenDisplay;
	}

	public void setSystemLanguage(String systemLanguage) {
		this.systemLanguage = systemLanguage;
	}

	public void setStayTime(int stayTime) {
		this.stayTime = stayTime;
	}

	public void setIsOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public void setStartTime(String timeStamp) {
		this.startTime = timeStamp;
	}

	// 系统事件
	public void setSystemEvent(int systemEvent) {
		this.systemEvent = systemEvent;
	}

	// TrackingMsg
	public void setCurrVersion(String currVersion) {
		this.currVersion = currVersion;
	}

	public void setEventTimeStr(String eventTimeStr) {
		this.eventTimeStr = eventTimeStr;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public void setIsBroken(byte isBroken) {
		this.isBroken = isBroken;
	}
	
	public void setChannel(String channel){
		this.channel = channel;
	}
	
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * Shallow copy through Object.clone. Every field is a String or a boxed value, so the copy
	 * shares nothing mutable; null is returned only if cloning is refused.
	 */
	@Override
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			System.out.println("RequestTrackingMsg can't clone");
		}
		return o;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		// Keys are short codes in a fixed order. Each value passes through URLEncoder with UTF-8,
		// so a space becomes + and any & or = inside a value is percent-escaped.
		try {
			sb.append("md");
			sb.append("=");
			sb.append(URLEncoder
					.encode(modelType, JallaTixUtility.URLENCODING_STRING));
			sb.append("&pid");
			sb.append("=");
			sb.append(URLEncoder.encode(publisherID,
					JallaTixUtility.URLENCODING_STRING));

			sb.append("&muid");
			sb.append("=");
			sb.append(URLEncoder.encode(machineUniqueID,
					JallaTixUtility.URLENCODING_STRING));

			sb.append("&nS");
			sb.append("=");
			// Only networkState and networkService get a null guard here, and the guard resets the
			// field itself to a space. A null in another string field throws inside encode, and
			// the catch keeps the query built up to that key.
			if (networkState == null)
				networkState = JallaTixUtility.emptyString;
			sb.append(URLEncoder.encode(networkState,
					JallaTixUtility.URLENCODING_STRING));

			sb.append("&nSr");
			sb.append("=");
			if (networkService == null)
				networkService = JallaTixUtility.emptyString;
			sb.append(URLEncoder.encode(networkService,
					JallaTixUtility.URLENCODING_STRING));

			sb.append("&aV");
			sb.append("=");
			sb.append(URLEncoder.encode(appVersion,
					JallaTixUtility.URLENCODING_STRING));

			sb.append("&eID");
			sb.append("=");
			sb.append(URLEncoder.encode(eventID,
					JallaTixUtility.URLENCODING_STRING));

			sb.append("&eB");
			sb.append("=");
			sb.append(URLEncoder.encode(eventObject,
					JallaTixUtility.URLENCODING_STRING));

			sb.append("&sE");
			sb.append("=");
			sb.append(URLEncoder
					.encode(Integer.toString(systemEvent),
							JallaTixUtility.URLENCODING_STRING));

			sb.append("&st");
			sb.append("=");
			sb.append(URLEncoder.encode(Integer.toString(stayTime),
					JallaTixUtility.URLENCODING_STRING));

			sb.append("&et");
			sb.append("=");
			sb.append(URLEncoder.encode(startTime,
					JallaTixUtility.URLENCODING_STRING));

			sb.append("&scr");
			sb.append("=");
			sb.append(URLEncoder.encode(screenDisplay,
					JallaTixUtility.URLENCODING_STRING));

			// The boolean is sent as 1 for online and 0 otherwise.
			sb.append("&OL");
			sb.append("=");
			sb.append(URLEncoder
					.encode(Integer.toString(isOnline ? 1 : 0),
							JallaTixUtility.URLENCODING_STRING));

			sb.append("&sV");
			sb.append("=");
			sb.append(URLEncoder.encode(systemVersion,
					JallaTixUtility.URLENCODING_STRING));

			sb.append("&sL");
			sb.append("=");
			sb.append(URLEncoder.encode(systemLanguage,
					JallaTixUtility.URLENCODING_STRING));

			sb.append("&cv");
			sb.append("=");
			sb.append(URLEncoder.encode(currVersion,
					JallaTixUtility.URLENCODING_STRING));

			sb.append("&ib");
			sb.append("=");
			sb.append(URLEncoder.encode(Byte.toString(isBroken),
					JallaTixUtility.URLENCODING_STRING));

			sb.append("&tm");
			sb.append("=");
			sb.append(URLEncoder.encode(eventTimeStr,
					JallaTixUtility.URLENCODING_STRING));

		} catch (Exception e) {
			e.toString();
			System.out.print(e.toString());
		}
		// The fixed prefix already ends in ?, so the first key needs no separator.
		String str1 = "http://trc.adtrack.example/trc/M4/x.gif?";
		return str1 + sb.toString();
	}
}
