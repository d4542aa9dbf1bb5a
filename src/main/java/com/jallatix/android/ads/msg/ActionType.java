/*
 * Wraps a byte code for an ad action, with predefined instances for 1, 2 and 3. The constructor is
 * public, so other codes can be created.
 */
package com.jallatix.android.ads.msg;

public class ActionType {
	/**
	 * 网页广告
	 */
	public static final ActionType WEB = new ActionType((byte) 1);
	/**
	 * 应用广告
	 */
	public static final ActionType AppStore = new ActionType((byte) 2);
	/**
	 * 广告类型拨打客服电话
	 */

	public static final ActionType Action_ClickToCall = new ActionType((byte)3);

	private byte value;

	public ActionType(byte value) {
		this.value = value;
	}

	public byte getValue() {
		return value;
	}

	public String toString() {
		return Byte.toString(value);
	}
}
