/*
 * OK-button handler for the lost-network alert in DownloadHandler; clicking it runs no code beyond
 * the dialog's own dismissal.
 */
package com.jallatix.android.ads;

import android.content.DialogInterface;

class NetworkAlertListener implements DialogInterface.OnClickListener {
        final DownloadHandler downloadHandler;
        NetworkAlertListener(DownloadHandler downloadHandler)
        {
        	this.downloadHandler = downloadHandler;
        }
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
		}

	}
