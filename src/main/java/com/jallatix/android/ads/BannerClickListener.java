/*
 * Forwards each banner click to the view's adapter, whose OnClickBanner decides what the ad opens.
 */
package com.jallatix.android.ads;

import android.view.View;

class BannerClickListener implements View.OnClickListener {

	final JallaTixView adView;
	
	BannerClickListener(JallaTixView jallaTixView) {
		this.adView = jallaTixView;
	}

	@Override
	public void onClick(View v) {
		adView.adapter.OnClickBanner();		
	}
}
