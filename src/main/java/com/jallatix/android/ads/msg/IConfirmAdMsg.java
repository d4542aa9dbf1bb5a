/*
 * Contract for messages rendered as one string, as ConfirmAdMsg builds from its fields.
 */
package com.jallatix.android.ads.msg;

public interface IConfirmAdMsg {
	public String GetBinaryString();
}
