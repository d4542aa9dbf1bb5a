/*
 * Negative-button handler for the download prompt; it only cancels the dialog, so declining leaves
 * the download unstarted.
 */
package com.jallatix.android.ads;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
		final JallaTixViewAdapter adapter;
		DialogDismissListener(JallaTixViewAdapter jallaTixViewAdapter){
			this.adapter = jallaTixViewAdapter;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}

	}
