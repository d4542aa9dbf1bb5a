/*
 * One-shot thread that sends a single confirm message through the adapter's request helper,
 * keeping that network call off the caller's thread.
 */
package com.jallatix.android.ads;

import com.jallatix.android.ads.msg.ConfirmAdMsg;

class ConfirmMsgSender extends Thread {

	private final ConfirmAdMsg msg;
	final JallaTixViewAdapter adapter;

	ConfirmMsgSender(JallaTixViewAdapter jallaTixViewAdapter, ConfirmAdMsg msg) {
		super();
		this.adapter = jallaTixViewAdapter;
		this.msg = msg;
	}

	@Override
	public void run() {
		adapter.requestHelper.sendConfirm(msg);
	}
}
