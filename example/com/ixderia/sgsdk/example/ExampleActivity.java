/*
 * Drives TGSDK from an Activity. onCreate turns on debug mode and starts initialization, and only
 * the success callback calls play(), so no other SDK call can run before initialization reports
 * success. play() registers and logs in a user, sends a counter and a payment counter, and
 * installs the ad listeners before preloading ads. When a video ad is loaded, onVideoADLoaded
 * shows it if couldShowAd agrees. Each lifecycle override calls super first and then passes the
 * same Activity to the matching TGSDK method.
 */
package com.ixderia.sgsdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKServiceResultCallBack;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;

import java.util.HashMap;
import java.util.Map;

/** A game's Activity: starts TGSDK from its manifest meta-data and uses it once started. */
public class ExampleActivity extends Activity {
	static final String TAG = "Example";

	/** Prints what a call ends in. */
	static TGSDKServiceResultCallBack print(final String what) {
		// Each call returns a new callback that logs under its own label, so the register and
		// login outcomes are logged apart.
		return new TGSDKServiceResultCallBack() {
			@Override
			public void onSuccess(Object source, Map<String, String> result) {
				Log.i(TAG, what + " succeeded: " + result);
			}

			@Override
			public void onFailure(Object source, String error) {
				Log.i(TAG, what + " failed: " + error);
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TGSDK.setDebugModel(true);
		TGSDK.initialize(this, new TGSDKServiceResultCallBack() {
			@Override
			public void onSuccess(Object source, Map<String, String> result) {
				Log.i(TAG, "initialize succeeded: " + result);
				// This is the only call site of play(), so registration, counters and ads never
				// start after a failed initialization.
				play();
			}

			@Override
			public void onFailure(Object source, String error) {
				Log.i(TAG, "initialize failed: " + error);
			}
		});
	}

	private void play() {
		TGSDK.userPlatformRegister("player-1", "secret", null, print("register"));
		// Login is sent straight after register without waiting for its callback; both outcomes
		// reach only the logging callbacks.
		TGSDK.userPlatformLogin("player-1", "secret", null, print("login"));
		HashMap<String, String> level = new HashMap<String, String>();
		level.put("level", "3");
		TGSDK.SendCounter("level_up", level);
		TGSDK.PaymentCounter("gems_100", "card", "order-1", "USD", 0.99f, 1, 0.99f, 100);
		// The display and reward listeners are set before preloadAd, whose onVideoADLoaded may
		// already show an ad.
		TGSDK.setADListener(new ITGADListener() {
			@Override
			public void onShowSuccess(String result) {
				Log.i(TAG, "ad shown: " + result);
			}

			@Override
			public void onShowFailed(String result, String error) {
				Log.i(TAG, "ad failed: " + result + " " + error);
			}

			@Override
			public void onADClick(String result) {
				Log.i(TAG, "ad clicked: " + result);
			}

			@Override
			public void onADClose(String result) {
				Log.i(TAG, "ad closed: " + result);
			}
		});
		TGSDK.setRewardVideoADListener(result -> Log.i(TAG, "ad award: " + result));
		TGSDK.preloadAd(new ITGPreloadListener() {
			@Override
			public void onPreloadSuccess(String result) {
				Log.i(TAG, "ad config: " + result);
			}

			@Override
			public void onPreloadFailed(String scene, String error) {
				Log.i(TAG, "preload failed: " + error);
			}

			@Override
			public void onVideoADLoaded(String result) {
				Log.i(TAG, "ad ready from " + result);
				// The check guards showAd, so nothing is shown when no loaded adapter reports an
				// ad of type video.
				if (TGSDK.couldShowAd("video")) {
					TGSDK.showAd(ExampleActivity.this, "video");
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		TGSDK.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TGSDK.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TGSDK.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		TGSDK.onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TGSDK.onDestroy(this);
	}
}
