/*
 * Cancel-button handler for a download dialog: it posts DOWNLOAD_CANCEL to the shared static
 * dialog handler, which DownloadHandler turns into an interrupted download.
 */
package com.jallatix.android.ads;

import android.content.DialogInterface;
import android.os.Message;

import com.jallatix.android.ads.msg.JallaTixUtility;

class CancelDialogListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Message m = JallaTixViewAdapter.dialogHandler.obtainMessage();
		m.what = JallaTixViewAdapter.DOWNLOAD_CANCEL;
		JallaTixViewAdapter.dialogHandler.sendMessage(m);
		JallaTixUtility.DebugLog("cancelDialog", "click cancel button");
	}

}
