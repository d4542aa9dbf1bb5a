/*
 * Robolectric tests of an ad view that fetches a logo and ads from the served fixture, shows each
 * as an AdBannerView child, reports clicks and reuses cached images. Each request carries JSON in
 * a json= query parameter. json() decodes it and asked() selects requests by actionId: the first
 * request has 1, ad fetches count under 2 and a click adds a 3. setUp resets test mode, the static
 * logo and the served ad JSON, which tests overwrite. Tests poll with waitFor and advance the main
 * looper to trigger refreshes.
 */
package com.ixtavia.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import adserver.Served;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class IxtaviaTest {
	/**
	 * An image ad with bid 43; writing it over the served JSON makes the next refresh show a
	 * banner.
	 */
	private static final String BANNER = "{\"type\":2,\"image\":\"http://www.adserver.example/ixtavia/banner.png\",\"bidId\":43}";
	@ClassRule
	public static Served served = new Served();
	/**
	 * Copy-on-write, so the listener can append while waitFor's conditions read the list.
	 */
	private final List<String> heard = new CopyOnWriteArrayList<>();
	private Activity activity;
	private AdView adView;

	@Before
	public void setUp() throws Exception {
		AdManager.setTest(false);
		AdResources.logo = null;
		served.write("ixtavia-2.json", Files.readString(Served.DATA.resolve("ixtavia-2.json")));
		activity = Robolectric.setupActivity(Activity.class);
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		// Cleared after the activity starts, so that index 0 and the counts in each test begin
		// with the view's own requests.
		served.server.requests.clear();
	}

	/** Shows an AdView as an app does. */
	private void show() {
		adView = new AdView(activity);
		adView.setAdListener(new AdListener() {
			public void onReceiveAd(AdView view) {
				heard.add("received");
			}

			public void onFailedToReceiveAd(AdView view) {
				heard.add("failed");
			}
		});
		activity.setContentView(adView);
	}

	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		served.waitFor(condition);
	}

	/** The JSON a request carried in its query. */
	private static JSONObject json(AdServer.Request request) throws JSONException {
		// Decodes the target, then drops everything up to and including ?json=, leaving only the
		// JSON text.
		return new JSONObject(URLDecoder.decode(request.target, StandardCharsets.UTF_8).replaceFirst("^[^?]*\\?json=", ""));
	}

	private static List<AdServer.Request> asked(int actionId) {
		List<AdServer.Request> found = new CopyOnWriteArrayList<>();
		for (AdServer.Request request : served.server.requests) {
			// The trailing comma keeps actionId 1 from matching a request whose actionId is 12.
			if (URLDecoder.decode(request.target, StandardCharsets.UTF_8).contains("\"actionId\":" + actionId + ",")) {
				found.add(request);
			}
		}
		return found;
	}

	private AdBannerView shown() {
		return adView.getChildCount() == 0 ? null : (AdBannerView) adView.getChildAt(0);
	}

	/** The next refresh, as the AdView schedules it. */
	private void refresh() {
		// Thirty seconds of main-looper time run whatever the view posted for that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
	}

	@Test
	public void startAsksForTheLogoThenTheFirstAd() throws Exception {
		// test mode, and a logo that can't be fetched: the asset's
		File logo = new File(served.getRoot(), "ixtavia/logo.png");
		File off = new File(served.getRoot(), "logo.off");
		// Moving the file out of its served path makes the logo fetch fail; finally moves it back
		// for later tests.
		logo.renameTo(off);
		try {
			AdManager.setTest(true);
			show();
			waitFor(() -> shown() != null && AdResources.logo != null);
			// Test mode sends the first request to a different endpoint than the connect.do
			// checked below.
			assertEquals("/engine/android/androidSDKTest.do", asked(1).get(0).path());
			assertEquals(48, AdResources.logo.getWidth());
		} finally {
			off.renameTo(logo);
		}

		AdManager.setTest(false);
		AdResources.logo = null;
		activity = Robolectric.setupActivity(Activity.class);
		served.server.requests.clear();
		show();
		waitFor(() -> shown() != null && AdResources.logo != null);
		AdServer.Request first = served.server.requests.get(0);
		assertEquals("/engine/android/connect.do", first.path());
		assertEquals("pub-0001", json(first).getString("key"));
		assertEquals(1, json(first).getInt("actionId"));
		// The served logo is 24 pixels wide, unlike the 48 of the fallback, and exactly one ad was
		// fetched.
		assertEquals(24, AdResources.logo.getWidth());
		assertEquals(1, asked(2).size());
	}

	@Test
	public void textAdShowsThenABannerTakesItsPlace() throws Exception {
		show();
		waitFor(() -> shown() != null);
		assertEquals("Fresh coffee nearby", shown().textView.getText().toString());
		assertEquals(16, ((BitmapDrawable) shown().iconView.getDrawable()).getBitmap().getWidth());
		assertEquals(List.of("received"), heard);
		// Five seconds of looper time move the shown text ad on to its next line.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("Two for one today", shown().textView.getText().toString());

		served.write("ixtavia-2.json", BANNER);
		refresh();
		// The banner replaces the text ad in the same single child rather than adding a second
		// one.
		waitFor(() -> shown().imageView != null);
		assertEquals(1, adView.getChildCount());
		assertEquals(320, ((BitmapDrawable) shown().imageView.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void adsThatCannotShowAreSkippedAndNoServerFails() throws Exception {
		served.write("ixtavia-2.json", "{\"type\":9}");
		show();
		// Waiting for requestInProgress to clear keeps the next write from changing JSON that a
		// fetch is still reading.
		waitFor(() -> asked(2).size() == 1 && !adView.requestInProgress);
		served.write("ixtavia-2.json", "{\"type\":1}");
		refresh();
		waitFor(() -> asked(2).size() == 2 && !adView.requestInProgress);
		served.write("ixtavia-2.json", "{}");
		refresh();
		waitFor(() -> asked(2).size() == 3 && !adView.requestInProgress);
		refresh();
		waitFor(() -> asked(2).size() == 4);
		// Types 9 and 1 and an empty object each count as a fetch, but none of them is ever shown.
		assertNull(shown());

		served.server.stop();
		try {
			heard.clear();
			activity = Robolectric.setupActivity(Activity.class);
			show();
			waitFor(() -> heard.contains("failed"));
		} finally {
			// A new server on the same root replaces the stopped one, so later tests in the class
			// still have one.
			served.server = new AdServer(served.getRoot()).start();
		}
	}

	@Test
	public void clickReportsTheBidAndOpensTheTarget() throws Exception {
		show();
		waitFor(() -> shown() != null);
		shown().performClick();
		waitFor(() -> asked(3).size() == 1);
		// The click reports the stock ad's bid, 42, and opens that ad's target.
		assertEquals(42, json(asked(3).get(0)).getLong("bidId"));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://shop.example/coffee", opened.getDataString());
	}

	@Test
	public void requestsCarryTheDevicesLocationAndModel() throws Exception {
		// Quotes in the model must reach the request JSON intact.
		ShadowBuild.setModel("Pixel 7 \"Pro\"");
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
		show();
		waitFor(() -> asked(2).size() == 1);
		assertEquals(31.23, json(asked(2).get(0)).getDouble("latitude"), 0);
		assertEquals(121.47, json(asked(2).get(0)).getDouble("longitude"), 0);
		assertEquals("Pixel 7 \"Pro\"", json(asked(2).get(0)).getString("model"));
	}

	@Test
	public void imagesFetchedOnceComeFromTheCache() throws Exception {
		show();
		// Waiting for the icon's cache file ensures that the next ad's icon can come from disk.
		waitFor(() -> shown() != null && ImageCache.getFile(activity, "icon.png", ImageType.Icon).isFile());
		AdBannerView first = shown();
		refresh();
		waitFor(() -> shown() != first);
		assertEquals(16, ((BitmapDrawable) shown().iconView.getDrawable()).getBitmap().getWidth());
		// Two ads were shown, yet the icon and the logo were each fetched once.
		assertEquals(1, served.server.to("/ixtavia/icon.png").size());
		assertEquals(1, served.server.to("/ixtavia/logo.png").size());
	}

	@Test
	public void withoutAPublisherKeyNothingIsAskedAndTheListenerHearsFailed() throws Exception {
		// Dropping the manifest metadata removes the publisher key, so the view sends nothing and
		// reports failure.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
		show();
		waitFor(() -> heard.contains("failed"));
		assertTrue(served.server.requests.isEmpty());
		assertNull(shown());
	}
}
