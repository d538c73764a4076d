/*
 * Tests the ad side of TGSDK under Robolectric against the test server and StubADSDK. The areas
 * covered are preloading the ad config and readying the ad network, Wi-Fi-only preloads, showing
 * ads, the monitor for an ad network class that can't be loaded, rejected and scene reports, the
 * CP dialog, the country id on counters and lifecycle forwarding. Every test calls initialize()
 * first. Listener callbacks then append plain strings to results, and the asserts compare those
 * strings, in order, or read the counters the server recorded.
 */
package com.ixderia.sgsdk.tgsdklib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import com.ixderia.sgsdk.stubs.StubADSDK;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class TGSDKADTest extends SDKTestBase {
	/**
	 * Writes each preload callback into results as a string. The failure form puts the scene, a
	 * colon and then the error, so an empty scene yields "preload failed :" followed by the error.
	 */
	private final ITGPreloadListener preloadListener = new ITGPreloadListener() {
		@Override
		public void onPreloadSuccess(String result) {
			results.add("preloaded");
		}

		@Override
		public void onPreloadFailed(String scene, String error) {
			results.add("preload failed " + scene + ":" + error);
		}

		@Override
		public void onVideoADLoaded(String result) {
			results.add("loaded " + result);
		}
	};

	/**
	 * Blocks until the ad network named in the ad config reports loaded, with StubADSDK's class
	 * name as the result. It then empties results so that later index checks such as
	 * results.get(0) see only what the test itself triggers.
	 */
	private void preload() {
		TGSDK.preloadAd(preloadListener);
		await(() -> results.contains("loaded " + StubADSDK.class.getName()));
		results.clear();
	}

	@Test
	public void preloadFetchesTheConfigAndReadiesTheAdNetwork() throws Exception {
		initialize();
		// Before any preload no ad network is ready, so no type can be shown.
		assertFalse(TGSDK.couldShowAd("video"));
		preload();
		assertTrue(TGSDK.couldShowAd("video"));
		// With the server gone the config fetch fails, and the preload listener gets an empty
		// scene and the error text.
		server.stop();
		TGSDK.preloadAd(preloadListener);
		await(() -> !results.isEmpty());
		assertTrue(results.get(0), results.get(0).startsWith("preload failed :"));
	}

	@Test
	public void preloadOnlyOnWifi() throws Exception {
		initialize();
		ShadowConnectivityManager connectivity = shadowOf(
				(ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		// isWIFI returns 0 for the network Robolectric starts with, 2 once no network info is left
		// and 1 for a connected Wi-Fi network; these codes are what the test pins down.
		assertEquals(0, TGSDK.isWIFI());
		TGSDK.preloadAdOnlyWIFI(preloadListener);
		settle();
		// Without Wi-Fi the preload fails with scene "" and error "NOWIFI", and nothing is loaded.
		assertEquals(Arrays.asList("preload failed :NOWIFI"), results);
		assertFalse(TGSDK.couldShowAd("video"));

		// Drops every network and the mobile info, so that no active network remains.
		connectivity.clearAllNetworks();
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals(2, TGSDK.isWIFI());
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The connected Wi-Fi info is registered both as network 1 and as the info for TYPE_WIFI;
		// with both in place isWIFI gives 1.
		connectivity.addNetwork(ShadowNetwork.newInstance(1), wifi);
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		assertEquals(1, TGSDK.isWIFI());
		// Only the second preload's outcome matters here, and it is awaited through couldShowAd
		// rather than a listener string.
		results.clear();
		TGSDK.preloadAdOnlyWIFI(preloadListener);
		await(() -> TGSDK.couldShowAd("video"));
	}

	@Test
	public void showAdReportsShownAwardAndClosed() throws Exception {
		initialize();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TGSDK.setADListener(new ITGADListener() {
			@Override
			public void onShowSuccess(String result) {
				results.add("shown " + result);
			}

			@Override
			public void onShowFailed(String result, String error) {
				results.add("show failed " + result);
			}

			@Override
			public void onADClick(String result) {
				results.add("click " + result);
			}

			@Override
			public void onADClose(String result) {
				results.add("closed " + result);
			}
		});
		TGSDK.setRewardVideoADListener(result -> results.add("award " + result));
		TGSDK.showAd(activity, "video");
		// Showing before any preload fails, and the type comes back as the result.
		await(() -> results.contains("show failed video"));
		preload();
		TGSDK.showAd(activity, "video", "pos1");
		TGSDK.showAd(activity, "reward");
		// Each successful show posts three callbacks (shown, award, closed) on the UI thread, so
		// two shows give six entries, the video ones first. The "pos1" argument does not change
		// what is reported.
		await(() -> results.size() == 6);
		assertEquals(Arrays.asList("shown video", "award video", "closed video",
				"shown reward", "award reward", "closed reward"), results);
		assertEquals("video", awaitCounter("ad_show").get("type"));
		assertEquals("video", awaitCounter("ad_close").get("type"));
	}

	@Test
	public void aFailingAdNetworkReachesTheMonitor() throws Exception {
		// TGSDK_FORCEADSDK names a class absent from the classpath, so loading the ad network
		// throws ClassNotFoundException.
		metaData().putString("TGSDK_FORCEADSDK", "com.example.MissingADSDK");
		initialize();
		TGSDK.setADMonitorListener((sdk, error) -> results.add(sdk + " " + error));
		TGSDK.preloadAd(preloadListener);
		// Two entries arrive, and only the second, the monitor's "sdk error" line, is checked.
		await(() -> results.size() == 2);
		assertEquals("com.example.MissingADSDK java.lang.ClassNotFoundException: "
				+ "com.example.MissingADSDK", results.get(1));
		assertFalse(TGSDK.couldShowAd("video"));
	}

	@Test
	public void rejectedAndSceneReportsReachTheServer() throws Exception {
		initialize();
		TGSDK.reportAdRejected("video");
		TGSDK.showAdScene("banner");
		// Each report becomes a counter whose type value is the argument that was passed.
		assertEquals("video", awaitCounter("ad_rejected").get("type"));
		assertEquals("banner", awaitCounter("ad_pre_show").get("type"));
	}

	@Test
	public void cpViewShowsTheServedImageAndReportsClickAndClose() throws Exception {
		initialize();
		// No CP image path exists until the ad config has been fetched.
		assertNull(TGSDK.getCPImagePath("cp1"));
		preload();
		// After preload the stored file matches stubs/cp.png byte for byte, which the server sends
		// for /cp.png.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/cp.png")),
				Files.readAllBytes(Paths.get(TGSDK.getCPImagePath("cp1"))));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// onResume hands TGSDK the activity; the dialog's base context is checked against it
		// below.
		TGSDK.onResume(activity);
		TGSDK.showCPView("cp1");
		settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
		((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("cp1", awaitCounter("cp_click").get("type"));
		assertEquals("cp1", awaitCounter("cp_close").get("type"));

		// Clearing the counters keeps awaitCounter from matching the cp1 entries instead of the
		// cp2 ones.
		counters().clear();
		TGSDK.reportCPClick("cp2");
		TGSDK.reportCPClose("cp2");
		assertEquals("cp2", awaitCounter("cp_click").get("type"));
		assertEquals("cp2", awaitCounter("cp_close").get("type"));
	}

	@Test
	public void countersCarryTheCountryIdOnceKnown() throws Exception {
		initialize();
		TGSDK.SendCounter("before");
		// The server echoes the "country" query value back as country_id. Counters sent before the
		// ad config arrives have no country_id; counters sent after it carry "US".
		assertNull(awaitCounter("before").get("country_id"));
		preload();
		TGSDK.SendCounter("after");
		assertEquals("US", awaitCounter("after").get("country_id"));
	}

	@Test
	public void lifecycleCallsReachTheAdNetwork() throws Exception {
		initialize();
		preload();
		// The activity is built without setup(), so the stub records only the calls made here, in
		// this order.
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		TGSDK.onStart(activity);
		TGSDK.onResume(activity);
		TGSDK.onPause(activity);
		TGSDK.onStop(activity);
		TGSDK.onDestroy(activity);
		TGSDK.onActivityResult(activity, 1, 0, null);
		TGSDK.onRequestPermissionsResult(activity, 2, new String[0], new int[0]);
		assertEquals(Arrays.asList("onStart", "onResume", "onPause", "onStop", "onDestroy",
				"onActivityResult", "onRequestPermissionsResult"), StubADSDK.calls);
	}
}
