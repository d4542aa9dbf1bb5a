/*
 * Declares what an ad view supplies: test mode, publisher ID, size, refresh interval, network
 * name, context and keyword, plus a delete-index callback.
 */
package com.jallatix.android.ads;

import android.content.Context;

public interface IJallaTixView 
{
	public boolean isTesting();
	public String getPublisherID();
	public AdOfSize getViewSize();
	public int getInterval();
	public String getNetWorkName();
	public Context getContext();
	public String getKeyWord();
	public void setDeleteIndex(int isSucess,boolean updateLinkId);
}
