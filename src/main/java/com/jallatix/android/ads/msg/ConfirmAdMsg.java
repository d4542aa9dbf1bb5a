package com.jallatix.android.ads.msg;

import java.net.URLEncoder;

/**
 * Builds the confirm path "event-check-ad-publisher-x.gif?m=id".
 */
public final class ConfirmAdMsg extends AbsMessageVO implements IConfirmAdMsg
{
	private int adID;
	private String publisherID;
	private EventType eventType;
	private String machineUniqueID;
	private String checkCode;

	public ConfirmAdMsg(){
		this.eventType = EventType.SHOW;
	}
	
	/**
	 * @return the eventType
	 */
	public final EventType getEventType()
	{
		return eventType;
	}
	/**
	 * @param eventType the eventType to set
	 */
	public final void setEventType(EventType eventType)
	{
		this.eventType = eventType;
	}
	/**
	 * @return the adID
	 */
	public final int getAdID()
	{
		return adID;
	}
	/**
	 * @param adID the adID to set
	 */
	public final void setAdID(int adID)
	{
		this.adID = adID;
	}
	/**
	 * @return the publisherID
	 */
	public final String getPublisherID()
	{
		return publisherID;
	}
	/**
	 * @param publisherID the publisherID to set
	 */
	public final void setPublisherID(String publisherID)
	{
		this.publisherID = publisherID;
	}
	/**
	 * @return the machineUniqueID
	 */
	public final String getMachineUniqueID()
	{
		return machineUniqueID;
	}
	/**
	 * @param machineUniqueID the machineUniqueID to set
	 */
	public final void setMachineUniqueID(String machineUniqueID)
	{
		this.machineUniqueID = machineUniqueID;
	}
	/**
	 * @return the checkCode
	 */
	public final String getCheckCode()
	{
		// Null becomes "", so the path segment is empty rather than "null".
		if(checkCode == null)
		{
			checkCode = "";
		}
		return checkCode;
	}
	/**
	 * @param checkCode the checkCode to set
	 */
	public final void setCheckCode(String checkCode)
	{
		this.checkCode = checkCode;
	}

	public String GetBinaryString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getEventType().getValue());
		sb.append("-");
		sb.append(this.getCheckCode());
		sb.append("-");
		sb.append(this.getAdID());
		sb.append("-");
		// A null publisherID is appended as the text "null".
		sb.append(this.getPublisherID());
		sb.append("-x.gif");
		sb.append("?m=");
	
		try {
			// If the machine ID is null, encoding throws; the exception is swallowed and the
			// string ends at "m=".
			sb.append(URLEncoder.encode(this.getMachineUniqueID(),"US-ASCII"));
		} catch (Exception e) {}
		
		return sb.toString();
	}
}
