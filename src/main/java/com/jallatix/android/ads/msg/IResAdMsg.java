/*
 * Contract for ad responses filled from a stream; AdRequestTask checks getTrackType before passing
 * them on.
 */
package com.jallatix.android.ads.msg;

import java.io.InputStream;

public interface IResAdMsg {

	public byte getStatusID();// 广告状态

	public void fillByStream(InputStream dataInputStream);// 收取后台数据

	public int getTrackType();

	public int getTrackTimeType();

}
