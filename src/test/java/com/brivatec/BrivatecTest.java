/*
 * Robolectric tests of an ad SDK's device parameters and its skin-image cache. setUp nulls the
 * SDK's singleton instances and static AdResources bitmaps, starts a fresh activity, and mounts
 * external storage with registered free space. The device test fills the telephony and
 * package-manager shadows and reads the map DeviceInfo returns. The cache tests pass ImageCache a
 * version, a JSON skin and a base URL, then check the static bitmaps, the stored files, the
 * requests the served fixture recorded and what getVersion reads back.
 */
package com.brivatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.Served;
import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class BrivatecTest {
	/**
	 * Skin JSON naming four images; String.format fills %s with the fourth name, so a test can
	 * pick one the server has or one it lacks.
	 */
	private static final String SKIN = "{\"close\":\"close.png\",\"banner_bg\":\"banner_bg.png\","
			+ "\"banner_fg\":\"banner_fg.png\",\"ad_conner\":\"%s\"}";
	private static final String ROOT = "http://www.adserver.example/skin/";
	@ClassRule
	public static Served served = new Served();
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// the SDK's singletons outlive a test's application
		for (Class<?> type : new Class<?>[] { ImageCache.class, PreferenceStore.class }) {
			// Nulling each class's static instance field makes the next getInstance build a new
			// object bound to this test's activity.
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// Cleared so that a bitmap decoded in an earlier test can't pass this test's not-null
		// checks.
		AdResources.closeIcon = AdResources.bannerBackground = AdResources.bannerForeground = AdResources.adCorner = null;
		activity = Robolectric.setupActivity(Activity.class);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 1000 total, free and available blocks; withTooLittleFreeSpaceNothingIsStored
		// lowers all three to 200 so that the cache refuses to store.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
	}

	private File stored(String name) {
		// Names carry no extension: stored("close") is the external root, then the SDK's
		// imageDirectory, then close.
		return new File(Environment.getExternalStorageDirectory() + "/" + AdResources.getInstance().imageDirectory + name);
	}

	@Test
	public void deviceParamsComeFromManifestScreenAndPhone() {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowTelephonyManager phone = shadowOf(activity.getSystemService(TelephonyManager.class));
		phone.setDeviceId("356938035643809");
		phone.setSimSerialNumber("89014103211118510720");
		phone.setLine1Number("5551234");
		phone.setNetworkOperatorName("Carrier");
		phone.setSimState(TelephonyManager.SIM_STATE_READY);
		ActivityInfo multiAd = new ActivityInfo();
		multiAd.name = "com.mt.brivatec.MultiAD";
		multiAd.packageName = activity.getPackageName();
		// Registering this activity in the package manager is what the test expects to set
		// hasMultiAdActivity.
		shadowOf(activity.getPackageManager()).addOrUpdateActivity(multiAd);

		HashMap<String, String> params = new DeviceInfo(activity).getDeviceParams();

		assertEquals("Ad SDKs", params.get("AN"));
		assertEquals("1.0", params.get("AV"));
		assertEquals("" + activity.getResources().getDisplayMetrics().widthPixels, params.get("SW"));
		assertEquals("" + activity.getResources().getDisplayMetrics().heightPixels, params.get("SH"));
		assertEquals("dev", params.get("SA"));
		assertEquals("356938035643809", params.get("SID"));
		assertEquals("89014103211118510720", params.get("SM"));
		assertEquals("5551234", params.get("PN"));
		assertEquals("Carrier", params.get("O"));
		assertEquals("android", params.get("SY"));
		assertEquals("0", params.get("FV"));
		assertTrue(AdResources.simReady);
		assertTrue(AdResources.hasMultiAdActivity);

		phone.setDeviceId("000000000000000");
		// Only the device ID changed, yet SA goes from dev to sim.
		assertEquals("sim", new DeviceInfo(activity).getDeviceParams().get("SA"));

		// a host app without the phone-state permission
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions = null;
		phone.setReadPhoneStatePermission(false);
		params = new DeviceInfo(activity).getDeviceParams();
		// With both permission sources removed, SID, SM and PN come back empty while the operator
		// name is still read.
		assertEquals("", params.get("SID"));
		assertEquals("", params.get("SM"));
		assertEquals("", params.get("PN"));
		assertEquals("Carrier", params.get("O"));
	}

	@Test
	public void skinImagesAreDownloadedStoredAndReadBack() {
		ImageCache cache = ImageCache.getInstance(activity);
		cache.applyJsonResources("3", String.format(SKIN, "ad_conner.png"), ROOT);

		assertEquals(16, AdResources.closeIcon.getWidth());
		assertNotNull(AdResources.bannerBackground);
		assertNotNull(AdResources.bannerForeground);
		assertNotNull(AdResources.adCorner);
		for (String name : AdResources.getInstance().imageNames) {
			assertTrue(name, stored(name).isFile());
			// The failure message lists every recorded request; each image must have been fetched
			// under /skin/ with .png added.
			assertTrue(served.server.requests.toString(), served.server.to("/skin/" + name + ".png").size() > 0);
		}

		// With two bitmaps cleared, getVersion still answers 3 and refills both, so it reads the
		// stored images back as well as checking them.
		AdResources.closeIcon = AdResources.adCorner = null;
		assertEquals("3", cache.getVersion());
		assertNotNull(AdResources.closeIcon);
		assertNotNull(AdResources.adCorner);

		// Once one stored image is gone, getVersion answers 0.
		stored("close").delete();
		assertEquals("0", cache.getVersion());
	}

	@Test
	public void anImageTheServerLacksIsLeftOut() {
		ImageCache cache = ImageCache.getInstance(activity);
		cache.applyJsonResources("4", String.format(SKIN, "missing.png"), ROOT);

		assertNotNull(AdResources.closeIcon);
		// The fourth image can't be fetched, so adCorner stays null and no file is written, and
		// getVersion answers 0, yet FV in preferences holds 4.
		assertNull(AdResources.adCorner);
		assertFalse(stored("ad_conner").exists());
		assertEquals("0", cache.getVersion());
		assertEquals(4, PreferenceStore.getInstance(activity).getInt("FV"));
	}

	@Test
	public void withTooLittleFreeSpaceNothingIsStored() {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200, 200, 200);
		ImageCache cache = ImageCache.getInstance(activity);
		cache.applyJsonResources("5", String.format(SKIN, "ad_conner.png"), ROOT);

		// At 200 blocks the bitmap is still decoded into memory, but nothing reaches disk and FV
		// stays 0.
		assertNotNull(AdResources.closeIcon);
		assertFalse(stored("close").exists());
		assertEquals(0, PreferenceStore.getInstance(activity).getInt("FV"));
		assertEquals("0", cache.getVersion());
	}
}
