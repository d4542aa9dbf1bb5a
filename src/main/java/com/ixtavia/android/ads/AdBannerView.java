/*
 * Banner view for one ad. A text ad shows an icon beside its text, and any other type shows one
 * image. After show, a posted runnable cycles every 5 s through the main text or image and its
 * alternatives. A click starts a bid report on a background thread and opens the ad's target URL.
 */
package com.ixtavia.android.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class AdBannerView extends RelativeLayout implements View.OnClickListener
{
	private static final int TURN_INTERVAL = 5000;
	private final AdData adData;
	ImageView iconView;
	TextView textView;
	ImageView imageView;
	/**
	 * Counts rotation steps; only its value modulo the number of alternatives plus one is used.
	 */
	private int turn = 0;

	// shows the ad's alternative texts / images in turn
	private final Runnable nextTurn = new Runnable()
	{
		public void run()
		{
			turn++;
			if (adData.getType() == AdType.Text)
			{
				String[] texts = adData.getTexts();
				// With 2 alternative texts the index runs 1, 2, 0: turn 1 shows texts[0], turn 2
				// shows texts[1] and turn 3 shows the main text again.
				int i = turn % (texts.length + 1);
				String text = (i == 0) ? adData.getText() : texts[i - 1];
				// A null entry leaves the current text in place.
				if (text != null) textView.setText(text);
			} else {
				Drawable[] images = adData.getImages();
				int i = turn % (images.length + 1);
				Drawable image = (i == 0) ? adData.getImage() : images[i - 1];
				if (image != null) imageView.setImageDrawable(image);
			}
			// The runnable posts itself again, so the rotation repeats every 5 s.
			postDelayed(this, TURN_INTERVAL);
		}
	};

	AdBannerView(Context context, AdData adData, int res)
	{
		super(context);
		this.adData = adData;
		// A resource id of 0 means the view gets no background.
		if (res != 0)
		{
			setBackgroundResource(res);
		}
		if (adData.getType() == AdType.Text)
		{
			this.iconView = new ImageView(context);
			// Id 1 lets the text view be placed to the right of the icon.
			this.iconView.setId(1);
			this.iconView.setImageBitmap(adData.getIcon());
			// The icon is 48 by 48 raw pixels, because LayoutParams takes pixel sizes.
			RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(48, 48);
			iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(this.iconView, iconParams);
			this.textView = new TextView(context);
			this.textView.setText(adData.getText());
			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			textParams.addRule(RelativeLayout.RIGHT_OF, 1);
			addView(this.textView, textParams);
		} else {
			this.imageView = new ImageView(context);
			this.imageView.setImageDrawable(adData.getImage());
			addView(this.imageView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		setOnClickListener(this);
	}

	void show()
	{
		setVisibility(View.VISIBLE);
		// Rotation starts only when the ad has alternatives of either kind.
		if (this.adData.getTexts() != null || this.adData.getImages() != null)
		{
			postDelayed(this.nextTurn, TURN_INTERVAL);
		}
	}

	// reports the click off the UI thread and opens the ad's target
	public void onClick(View v)
	{
		// A bid id means the click is reported. The report runs on a new thread, so the click
		// handler returns at once.
		if (this.adData.getBidId() != null)
		{
			final AdRequest request = new AdRequest(getContext());
			new Thread(new Runnable()
			{
				public void run()
				{
					request.requestBid(adData);
				}
			}).start();
		}
		// Opens the URL with an ACTION_VIEW intent. With no target, the click only sends the
		// report.
		if (this.adData.getTargetUrl() != null)
		{
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.adData.getTargetUrl())));
		}
	}

}
