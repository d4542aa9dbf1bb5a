/*
 * Fixed set of two event codes, SHOW as 1 and CLICK as 2, since the constructor is private;
 * toString prints the decimal byte.
 */
package com.jallatix.android.ads.msg;

/**
 * 事件类型
 */
public final class EventType
{
	/**
	 * 广告展示
	 */
	public static final EventType SHOW = new EventType((byte)1);
	/**
	 * 广告点击
	 */
	public static final EventType CLICK = new EventType((byte)2);

	private final byte value;

	private EventType(byte value)
	{
		this.value = value;
	}
	
	/**
	 * @return byte
	 */
	public byte getValue()
	{
		return value;
	}
	
	/**
	* {@inheritDoc}
	*/
	public String toString()
	{
		return Byte.toString(value);
	}
	
}
