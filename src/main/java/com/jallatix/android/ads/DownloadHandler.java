/*
 * Dispatches download status messages posted to the adapter's static dialogHandler onto
 * DownloadUtils. These cover progress updates, closing, interruption on cancel, low space or lost
 * network, and opening the finished file. msg.obj must carry an Integer for progress updates and a
 * File for completion.
 */
package com.jallatix.android.ads;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;

class DownloadHandler extends Handler
{
	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case JallaTixViewAdapter.DOWNLOAD_DIALOG_UPDATE:
				 int value = (Integer)msg.obj;
				 DownloadUtils.setDialogProgress(value);
				 // A progress of exactly 100 closes the dialog here, so no separate close message
				 // is needed after the last update.
				 if (value == 100) {
					 DownloadUtils.close();
				 } 
				break;
			case JallaTixViewAdapter.DOWNLOAD_DIALOG_CLOSE:
				DownloadUtils.close();
				break;
			case JallaTixViewAdapter.DOWNLOAD_NOT_ENOUGH_DIRSPACE:
				DownloadUtils.downloadInterrupt();
				Toast.makeText(DownloadUtils.context, "Not enough space...", 2).show();
				break;
			case JallaTixViewAdapter.DOWNLOAD_CANCEL:
				DownloadUtils.downloadInterrupt();
				break;
			case JallaTixViewAdapter.DOWNLOAD_COMPLETE:
				DownloadUtils.openFile((File)msg.obj);
				break;
			// The alert's OK button runs no extra code; the interruption below is what stops the
			// transfer.
			case JallaTixViewAdapter.DOWNLOAD_DISCONNECT:
                new AlertDialog.Builder(DownloadUtils.context)
                .setTitle("网络断开")
                .setPositiveButton("确定", new NetworkAlertListener(this))        
         .show();
                DownloadUtils.downloadInterrupt();
				break;
		}
	}

}
