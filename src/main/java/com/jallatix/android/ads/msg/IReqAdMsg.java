/*
 * Contract for request messages serialised to bytes, as RequestAdMsg does.
 */
package com.jallatix.android.ads.msg;

public interface IReqAdMsg {
	public byte[] GetBinaryStream();// 将所有信息合并成为字节流数组
}
