/*
 * A plain ProgressDialog subtype that adds no behaviour and is built from a context.
 */
package com.jallatix.android.ads;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 下载apk时显示的进度框，由DownloadUtils控制
 */
public class DownloadProgressDialog extends ProgressDialog {
	public DownloadProgressDialog(Context context) {
		super(context);
	}
}
