/*
 * Robolectric tests of an ad pipeline held in static state. AdRequestThread asks the server for ad
 * info, fetches and caches the ad file, queues it in AdQueue, reports the ad ID, and posts message
 * 200 or 300 to its Handler. setUp points the static configuration, context, handler and location
 * provider at this test, drains the queue and reloads the file cache. request() runs one thread to
 * completion, reads which message it posted, then clears the handler. The last test drives
 * AdFileCache directly.
 */
package com.selrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import adserver.Served;
import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelrafenTest {
	@ClassRule
	public static Served served = new Served();
	private Application context;
	private Handler handler;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		AdConfig.appId = "app-1";
		AdConfig.cacheDir = new File(context.getCacheDir(), "ads").getPath();
		AdRequestThread.context = context;
		AdRequestThread.handler = handler = new Handler(Looper.getMainLooper());
		AdRequestThread.locationProvider = new locationmanager(context);
		// Empties the static queue, which otherwise keeps items from earlier tests.
		while (AdQueue.dequeue() != null) {
		}
		AdFileCache.loadFiles();
		served.server.requests.clear();
	}

	private void serveAdInfo(int adId, int turns) throws Exception {
		// Every ad info points at the same text file with position 2 and show time 15; only the ID
		// and turns vary.
		served.write("selrafen-adinfo.json", "{\"adId\":" + adId
				+ ",\"url\":\"http://show.adserver.example/ads/summer.txt\",\"turns\":" + turns + ",\"position\":2,\"showTime\":15}");
	}

	/** Runs one request as the app starts it; answers the status the handler got. */
	private int request() throws Exception {
		AdRequestThread thread = new AdRequestThread();
		thread.start();
		// Waits up to 20 seconds for the thread; a status of 0 means neither message was posted.
		thread.join(20000);
		int status = handler.hasMessages(200) ? 200 : handler.hasMessages(300) ? 300 : 0;
		// Dropping the messages lets the next request() see only its own.
		handler.removeCallbacksAndMessages(null);
		return status;
	}

	@Test
	public void adFromTheServerIsCachedQueuedAndReported() throws Exception {
		shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		shadowOf(context.getSystemService(LocationManager.class)).simulateLocation(fix);
		serveAdInfo(7, 3);

		assertEquals(200, request());

		// The body is read field by field in the order the thread writes it; one string is skipped
		// unchecked.
		DataInputStream head = new DataInputStream(new ByteArrayInputStream(served.server.to("/GetAd").get(0).body));
		assertEquals("app-1", head.readUTF());
		assertEquals(AdKeys.sdkVersion, head.readUTF());
		assertEquals("android", head.readUTF());
		assertEquals(Build.VERSION.RELEASE, head.readUTF());
		head.readUTF();
		assertEquals(context.getResources().getDisplayMetrics().widthPixels, head.readInt());
		assertEquals(Build.MODEL, head.readUTF());
		assertEquals(context.getResources().getDisplayMetrics().heightPixels, head.readInt());
		// A 1 byte precedes the location, then latitude, longitude and a trailing int of -1 on
		// this first request.
		assertEquals(1, head.readByte());
		assertEquals(31.23, head.readDouble(), 0);
		assertEquals(121.47, head.readDouble(), 0);
		assertEquals(-1, head.readInt());

		assertTrue(new File(AdConfig.cacheDir, "summer.ad").isFile());
		assertNotNull(AdFileCache.findFile("summer"));
		assertEquals("2", AdUtils.getSetting(context, "lastposition"));
		// The report query carries only the ad ID.
		assertEquals("adid=7", served.server.to("/Report").get(0).target.replaceFirst(".*\\?", ""));
		AdQueueItem item = AdQueue.dequeue();
		assertEquals(7, item.info.getAdId());
		assertEquals(2, item.ads.size());

		assertEquals(200, request());
		// The second request reuses the cached file instead of fetching summer.txt again, and its
		// body ends with 2 where the first ended with -1.
		assertEquals(1, served.server.to("/ads/summer.txt").size());
		byte[] second = served.server.to("/GetAd").get(1).body;
		assertEquals(2, ByteBuffer.wrap(second, second.length - 4, 4).getInt());
		// One of the two items was dequeued above, so one remains.
		assertEquals(1, AdQueue.size());
	}

	@Test
	public void defaultAdIsSavedAndServedOffline() throws Exception {
		serveAdInfo(7, 103);
		assertEquals(200, request());
		// Turns of 103 store the ad as summer.default instead of .ad, save turns as 3 and queue it
		// with type def.
		assertTrue(new File(AdConfig.cacheDir, "summer.default").isFile());
		assertFalse(new File(AdConfig.cacheDir, "summer.ad").exists());
		assertEquals("3", AdUtils.getSetting(context, "turns"));
		assertEquals("def", AdQueue.dequeue().info.getType());

		served.server.stop();
		try {
			// With the server stopped the request still answers 200, queuing the saved default ad
			// with its ID, turns, show time and two ads.
			assertEquals(200, request());
			AdQueueItem item = AdQueue.dequeue();
			assertEquals(7, item.info.getAdId());
			assertEquals(3, item.info.getTurns());
			assertEquals(15, item.info.getShowTime());
			assertEquals(2, item.ads.size());
		} finally {
			served.server = new AdServer(served.getRoot()).start();
		}
	}

	@Test
	public void nothingToShowGives300AndAFullQueueAsksNothing() throws Exception {
		new File(served.getRoot(), "selrafen-adinfo.json").delete();
		assertEquals(300, request());

		serveAdInfo(-4, 3);
		assertEquals(300, request());
		// A negative ID is still reported, but nothing is queued and the status is 300.
		assertEquals("adid=-4", served.server.to("/Report").get(0).target.replaceFirst(".*\\?", ""));
		assertEquals(0, AdQueue.size());

		for (int i = 0; i < 3; i++) {
			AdQueue.enqueue(new AdQueueItem(new AdInfo(), new ArrayList()));
		}
		served.server.requests.clear();
		// With three items queued, the thread answers 200 without contacting the server.
		assertEquals(200, request());
		assertTrue(served.server.requests.isEmpty());
	}

	@Test
	public void fileCacheListsAdFilesAndDropsTheLeastRecentlyUsed() throws Exception {
		File dir = new File(AdConfig.cacheDir);
		dir.mkdirs();
		for (int i = 0; i < 10; i++) {
			File file = new File(dir, "ad" + i + ".ad");
			file.createNewFile();
			// ad3 gets 1,000,000 ms and the rest get (i + 10) × 1,000,000, so ad0 has 10,000,000
			// and ad9 has 19,000,000, leaving ad3 the oldest.
			file.setLastModified(1000000L * (i == 3 ? 1 : i + 10));
		}
		new File(dir, "summer.default").createNewFile();
		AdFileCache.loadFiles();

		assertNotNull(AdFileCache.findFile("ad5"));
		// Only .ad files are listed; summer.default is not.
		assertNull(AdFileCache.findFile("summer"));

		AdFileCache.addFile("new.ad");
		// Adding an eleventh name deletes ad3, the oldest, from both disk and list, while ad0
		// stays, so eviction follows modification time rather than name order.
		assertFalse(new File(dir, "ad3.ad").exists());
		assertNull(AdFileCache.findFile("ad3"));
		assertNotNull(AdFileCache.findFile("new"));
		assertNotNull(AdFileCache.findFile("ad0"));
	}
}
