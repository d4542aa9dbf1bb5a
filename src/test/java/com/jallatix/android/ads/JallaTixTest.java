/*
 * Robolectric tests of a banner ad view. The view posts an ad request, shows the ad the server
 * answers with, sends confirm requests, handles clicks and APK downloads, and queues tracking
 * records. The served ad is described by a properties file in the served root. setUp reloads the
 * stock properties, grants phone-state permission with a fixed device ID, mounts external storage
 * and clears recorded requests. show() writes the changed properties back before creating a new
 * view. The last test reads and writes the message classes directly.
 */
package com.jallatix.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import adserver.Served;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.jallatix.android.ads.msg.ConfirmAdMsg;
import com.jallatix.android.ads.msg.ResponseAdMsg;
import com.jallatix.android.ads.msg.TrackEntity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class JallaTixTest {
	/**
	 * Path prefix of confirm requests; confirmed() builds full targets from it.
	 */
	private static final String M1 = "/trc/M1/";
	@ClassRule
	public static Served served = new Served();
	/**
	 * Stock ad read in setUp; changes made by show() persist in it for the rest of a test.
	 */
	private final Properties ad = new Properties();
	private Activity activity;
	private JallaTixView view;

	@Before
	public void setUp() throws Exception {
		// This counter is static, so without this reset it would keep its count from an earlier
		// test.
		JallaTixViewAdapter.showCount = 0;
		ad.load(new FileReader(Served.DATA.resolve("jallatix-ad.properties").toFile()));
		activity = Robolectric.setupActivity(Activity.class);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The proxy request sends this ID as machineID, and confirmed() expects it as the m=
		// query.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		served.server.requests.clear();
	}

	@After
	public void stopRequests() {
		// Stops the last view of a test from asking for ads after the test ends.
		if (view != null) {
			view.adapter.setCanReqAD(false);
		}
	}

	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		served.waitFor(condition);
	}

	/** Serves the ad with these changes, and shows a new view as an app does; the last one stops asking. */
	private void show(int interval, String... changes) throws Exception {
		// changes are key/value pairs: show(600, "status", "2", "adID", "502") sets two
		// properties, and an odd count throws on changes[i + 1].
		for (int i = 0; i < changes.length; i += 2) {
			ad.setProperty(changes[i], changes[i + 1]);
		}
		// Written into the served root before the view exists, so the view's first request gets
		// this ad.
		ad.store(new FileOutputStream(new File(served.getRoot(), "jallatix-ad.properties")), null);
		if (view != null) {
			view.adapter.setCanReqAD(false);
		}
		// Tests pass 600 where one ad is enough, and 1 where they wait for requests to follow one
		// another.
		view = new JallaTixView(activity, "pub-77", AdOfSize.SIZE_320X50, interval, "coffee", false);
		activity.setContentView(view);
	}

	private void showBanner(String... changes) throws Exception {
		show(600, changes);
		waitFor(() -> view.bannerView.getDrawable() != null);
	}

	/** A confirm of this event for the ad served, from this machine. */
	private boolean confirmed(int event) {
		// For event 1 this matches /trc/M1/1-<checkCode>-<adID>-pub-77-x.gif, then ?m= and the
		// device ID, taken from the ad's current properties.
		String path = M1 + event + "-" + ad.getProperty("checkCode") + "-" + ad.getProperty("adID") + "-pub-77-x.gif";
		return served.server.requests.stream().anyMatch(r -> r.target.equals(path + "?m=356938035643809"));
	}

	@Test
	public void bannerAdIsRequestedShownAndConfirmed() throws Exception {
		showBanner();
		AdServer.Request request = served.server.to("/webproxy/default.aspx").get(0);
		assertEquals("pub-77", request.fields.get("publisherID"));
		// The 320x50 size goes out as 1.
		assertEquals("1", request.fields.get("size"));
		assertEquals("coffee", request.fields.get("keyWord"));
		assertEquals("356938035643809", request.fields.get("machineID"));
		assertEquals(320, ((BitmapDrawable) view.bannerView.getDrawable()).getBitmap().getWidth());
		assertEquals(50, ((BitmapDrawable) view.logoView.getDrawable()).getBitmap().getWidth());
		waitFor(() -> confirmed(1));

		served.server.requests.clear();
		// A status 2 ad still gets a confirm sent, but it leaves the banner empty; idling the
		// looper first runs the view's posted updates.
		show(600, "status", "2", "adID", "502");
		waitFor(() -> served.server.requests.stream().anyMatch(r -> r.path().startsWith(M1)));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(view.bannerView.getDrawable());

		// a server that never answers: the request times out and the next one goes out
		served.server.stop();
		// Once the fixture stops, this socket takes its address and the view connects here; reuse
		// lets it bind right away.
		try (ServerSocket silent = new ServerSocket()) {
			silent.setReuseAddress(true);
			silent.bind(new InetSocketAddress("127.0.0.1", 80));
			// Bounds each accept to ten seconds, so a view that never reconnects fails the test
			// instead of hanging it.
			silent.setSoTimeout(10000);
			show(1);
			// The first connection is never answered; the second must open with a new POST of the
			// ad request.
			try (Socket first = silent.accept(); Socket second = silent.accept()) {
				String line = new BufferedReader(new InputStreamReader(second.getInputStream())).readLine();
				assertTrue(line, line.startsWith("POST /webproxy/default.aspx"));
			}
		} finally {
			served.server = new AdServer(served.getRoot()).start();
		}
	}

	@Test
	public void clickOpensTheLinkOrDialsOncePerFiveSeconds() throws Exception {
		showBanner();
		view.bannerView.performClick();
		// A plain link opens as ACTION_VIEW, and confirm event 2 follows.
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://shop.example/offer", opened.getDataString());
		waitFor(() -> confirmed(2));
		view.bannerView.performClick();
		// A second click right after the first starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		showBanner("adID", "503", "clickHTML", "tel://10086");
		view.bannerView.performClick();
		opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, opened.getAction());
		assertEquals("tel:10086", opened.getDataString());

		// actionType 3 also dials, and confirmed() now matches the new adID 504.
		showBanner("adID", "504", "actionType", "3", "clickHTML", "tel://10087");
		view.bannerView.performClick();
		assertEquals("tel:10087", shadowOf(activity).getNextStartedActivity().getDataString());
		waitFor(() -> confirmed(2));

		showBanner("adID", "506", "actionType", "1", "clickHTML", "http://hotel.example/rooms");
		view.bannerView.performClick();
		assertEquals("http://hotel.example/rooms", shadowOf(activity).getNextStartedActivity().getDataString());

		// before any ad arrived
		show(600, "status", "2");
		view.bannerView.performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private static int apks() {
		return new File(System.getProperty("java.io.tmpdir")).list((dir, name) -> name.startsWith("big") && name.endsWith(".apk")).length;
	}

	@Test
	public void apkIsDownloadedAfterConfirmingAndCanBeCancelled() throws Exception {
		try (FileOutputStream apk = new FileOutputStream(new File(served.getRoot(), "jallatix/go.apk"))) {
			// 22 << 20 is 23,068,672 zero bytes, the length the finished download must reach.
			apk.write(new byte[22 << 20]);
		}
		// 1 << 20 is 1,048,576 total, free and available blocks for the temporary directory that
		// apks() counts in.
		ShadowStatFs.registerStats(System.getProperty("java.io.tmpdir"), 1 << 20, 1 << 20, 1 << 20);
		showBanner("adID", "601", "actionType", "2", "clickHTML", "http://adserver.example/jallatix/go.apk");
		view.bannerView.performClick();
		// An actionType 2 link asks first: the dialog is titled with the file name, and its
		// positive button starts the download.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("go.apk", shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The install intent starts once the download ends; its file has the full length and the
		// progress dialog shows 100.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(22 << 20, new File(install.getData().getPath()).length());
		assertEquals(100, progress.getProgress());
		new File(install.getData().getPath()).delete();

		// a download that stalls after its headers, cancelled
		try (ServerSocket stalling = new ServerSocket(8080, 1, InetAddress.getLoopbackAddress())) {
			showBanner("adID", "603", "actionType", "2", "clickHTML", "http://adserver.example:8080/big.apk");
			int before = apks();
			view.bannerView.performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The partial file appears in the temporary directory before any byte is sent.
			assertEquals(before + 1, apks());
			try (Socket download = stalling.accept()) {
				// The headers promise 1,048,576 bytes and no body follows; the positive button of
				// the dialog now showing then cancels the download.
				download.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1048576\r\n\r\n".getBytes());
				((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Cancelling deletes the partial file, which brings the count back down.
			waitFor(() -> apks() == before);
		}
		assertNull(shadowOf(activity).getNextStartedActivity());

		// With actionType 2, a link that is not an APK is opened directly.
		showBanner("adID", "602", "actionType", "2", "clickHTML", "http://shop.example/page");
		view.bannerView.performClick();
		assertEquals("http://shop.example/page", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void shownAdsAreTrackedUntilSent() throws Exception {
		showBanner("trackType", "1");
		// With trackType 1 the shown ad leaves one tracking record, both in memory and in the
		// view's track file.
		waitFor(() -> view.trackList.size() == 1 && view.trackFile.GetAllRecord().size() == 1);
		String track = view.trackList.get(0).sRecord;
		assertTrue(track, track.startsWith("http://trc.adtrack.example/trc/M4/x.gif?md="));
		// The record carries the publisher, the device ID, a network name and the ad ID 501 as
		// eID.
		assertTrue(track, track.contains("&pid=pub-77&muid=356938035643809&nS=OTHER&") && track.contains("&eID=501&"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
		// After 4.5 seconds the record has been sent once and removed from both the list and the
		// file.
		waitFor(() -> view.trackList.isEmpty() && view.trackFile.GetAllRecord().isEmpty());
		assertEquals(1, served.server.to("/trc/M4/x.gif").size());

		showBanner("trackType", "1", "adID", "505");
		waitFor(() -> view.trackList.size() == 1);
		// With no active network, the send attempt leaves the record Idle, unsent and still on
		// file.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
		waitFor(() -> view.trackList.get(0).entityState == TrackEntity.EntityState.Idle);
		assertEquals(1, served.server.to("/trc/M4/x.gif").size());
		assertEquals(1, view.trackFile.GetAllRecord().size());

		show(600);
		// A new view reloads the unsent record from the file, as its eID 505 shows.
		assertEquals(1, view.trackList.size());
		assertTrue(view.trackList.get(0).sRecord.contains("&eID=505&"));
	}

	@Test
	public void loadTimesReachTheStatsServer() throws Exception {
		show(1, "trackTimeType", "1");
		waitFor(() -> served.server.to("/tracktime/Default.aspx").size() >= 3);
		// The first stats request has TimeType 4 and TimeSpace 0; later ones include TimeType 2,
		// but TimeType 4 appears only once.
		assertEquals("/tracktime/Default.aspx?TimeType=4&TimeSpace=0", served.server.to("/tracktime/Default.aspx").get(0).target);
		waitFor(() -> served.server.to("/tracktime/Default.aspx").stream().anyMatch(r -> r.target.contains("TimeType=2")));
		assertEquals(1, served.server.to("/tracktime/Default.aspx").stream().filter(r -> r.target.contains("TimeType=4")).count());
	}

	@Test
	public void responsesOfAnotherVersionStatusZeroOrCutShortAreNotRead() {
		ResponseAdMsg otherVersion = new ResponseAdMsg();
		// The three streams differ only in their first two bytes, and each must leave the checked
		// fields at 0.
		otherVersion.fillByStream(new ByteArrayInputStream(new byte[] { 1, 1, 9, 0, 0, 0 }));
		assertEquals(0, otherVersion.getStatusID());
		assertEquals(0, otherVersion.getAdID());
		ResponseAdMsg statusZero = new ResponseAdMsg();
		statusZero.fillByStream(new ByteArrayInputStream(new byte[] { 0, 0, 9, 0, 0, 0 }));
		assertEquals(0, statusZero.getAdID());
		ResponseAdMsg cutShort = new ResponseAdMsg();
		cutShort.fillByStream(new ByteArrayInputStream(new byte[] { 0, 1, 9, 0, 0, 0 }));
		assertEquals(0, cutShort.getStatusID());

		ConfirmAdMsg confirm = new ConfirmAdMsg();
		confirm.setAdID(9);
		confirm.setPublisherID("pub-77");
		// In confirmed()'s layout, event 1 and ad ID 9 fill their places, while the unset check
		// code and machine ID leave nothing.
		assertEquals("1--9-pub-77-x.gif?m=", confirm.GetBinaryString());
	}
}
