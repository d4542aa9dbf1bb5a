package com.ixtavia.android.ads;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import org.json.JSONObject;

/**
 * The ad view an app shows; set an AdListener to hear whether each ad arrived.
 */
public class AdView extends RelativeLayout
{
	/**
	 * 30 s between automatic ad requests.
	 */
	private static final int REFRESH_INTERVAL = 30000;

	Context context;
	Handler handler;
	int textAdResource = 0;
	int bannerAdResource = 0;
	AdBannerView currentAdView;
	AdBannerView nextAdView;
	boolean requestInProgress = false;
	boolean autoRefresh = true;
	AdListener listener;

	private final Runnable refreshTask = new Runnable()
	{
		public void run()
		{
			requestFreshAd(AdView.this, false);
		}
	};

	public AdView(Context context)
	{
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		// Bound to the constructing thread's looper, so refreshes run on that thread.
		this.handler = new Handler();
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	// asks for the logo first; its answer decides whether ads are shown
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		final AdRequest request = new AdRequest(this.context);
		request.setListener(new AdViewResponseHandler(this));
		// The logo request uses the network, so it runs off the UI thread.
		new Thread(new Runnable()
		{
			public void run()
			{
				request.requestLogo();
			}
		}).start();
	}

	// ads are shown once the server answered the logo request
	static boolean adsEnabled(AdView adView, JSONObject response)
	{
		return response != null;
	}

	static void requestFreshAd(AdView adView, boolean notifyListener)
	{
		// At most one request runs at a time. The flag must be cleared when that request ends, or
		// no later request starts.
		if (adView.requestInProgress)
		{
			return;
		}
		adView.requestInProgress = true;
		new Thread(new AdRequestTask(adView, notifyListener)).start();
	}

	// the new ad's slot: 0 while none is shown, else 1 (it waits as nextAdView)
	static int nextAdSlot(AdView adView)
	{
		return adView.currentAdView == null ? 0 : 1;
	}

	static void setCurrentAdView(AdView adView, AdBannerView adBannerView)
	{
		adView.currentAdView = adBannerView;
	}

	// the new ad is shown in place of the one that waited
	static void replaceNextAdView(AdView adView, AdBannerView adBannerView)
	{
		adView.nextAdView = null;
		adView.currentAdView = adBannerView;
		adBannerView.show();
	}

	static void scheduleRefresh(AdView adView, boolean schedule)
	{
		// Removed first, so at most one refresh is ever pending.
		adView.handler.removeCallbacks(adView.refreshTask);
		if (schedule)
		{
			adView.handler.postDelayed(adView.refreshTask, REFRESH_INTERVAL);
		}
	}
}
