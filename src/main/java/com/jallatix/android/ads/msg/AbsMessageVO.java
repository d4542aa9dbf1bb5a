/*
 * Adds a per-instance protocol version byte, 0 by default, which RequestAdMsg writes as the first
 * byte of its binary form.
 */
package com.jallatix.android.ads.msg;

/**
 * 消息基类
 */
public abstract class AbsMessageVO extends AbsValueObject {
	/**
	 * 消息版本
	 */
	protected static byte CurrentVersion = 0;
	private byte protocolVersion = 0;

	/**
	 * 设置协议版本
	 * 
	 * @param version
	 */
	public void setProtocolVersion(byte version) {
		this.protocolVersion = version;
	}

	/**
	 * 获取协议版本
	 * 
	 * @return byte
	 */
	public byte getProtocolVersion() {
		return this.protocolVersion;
	}

}
