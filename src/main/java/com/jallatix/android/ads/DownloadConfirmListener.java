/*
 * Positive-button handler for the download prompt. It checks for an active, connected network, and
 * if there is none it shows a toast and stops. Otherwise it sets up the download dialog in the
 * view's context and starts downloading the stored URL.
 */
package com.jallatix.android.ads;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.jallatix.android.ads.msg.JallaTixUtility;

import java.io.IOException;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
		private final String url;
		final JallaTixViewAdapter adapter;
		DownloadConfirmListener(JallaTixViewAdapter jallaTixViewAdapter, String url){
			this.adapter = jallaTixViewAdapter;
			this.url = url;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			ConnectivityManager cm = (ConnectivityManager)adapter.view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo info = cm.getActiveNetworkInfo(); 

	        // A null NetworkInfo means there is no active network at all; a non-null but
	        // unconnected one covers a network that exists but is not yet usable or has dropped.
	        if((info == null) || (!info.isConnected()))
	        {
				Toast.makeText(adapter.view.getContext(), "网络已经断开！", 2).show();
				return ;
			}
			
			DownloadUtils.initDialog(adapter.view.getContext());
			try {
				DownloadUtils.downloadFile(url);
			} catch (IOException e) {
			}
			JallaTixUtility.DebugLog("download file ", "download file fished");
		}
	}
