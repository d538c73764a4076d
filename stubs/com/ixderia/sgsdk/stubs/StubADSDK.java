/*
 * STAND-IN for an ad network's SDK, which is not rebuilt here. Once preloaded it has an ad
 * ready for any type; show reports shown, the award and closed on the main thread. It records
 * each lifecycle call it is handed in `calls`.
 */
package com.ixderia.sgsdk.stubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixderia.sgsdk.tgsdklib.ad.ITGADSDK;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubADSDK implements ITGADSDK {
	/** Lifecycle calls handed to any instance, by method name. */
	public static final List<String> calls = new CopyOnWriteArrayList<>();
	private volatile TGSDKAD manager;

	@Override
	public void preload(Context context, TGSDKAD manager) {
		this.manager = manager;
		manager.onVideoADLoaded(getClass().getName());
	}

	@Override
	public boolean couldShow(String type) {
		return manager != null;
	}

	@Override
	public void show(Activity activity, final String type) {
		activity.runOnUiThread(() -> {
			manager.onShowSuccess(type);
			manager.onADAwardSuccess(type);
			manager.onADClose(type);
		});
	}

	@Override
	public void onStart(Activity activity) {
		calls.add("onStart");
	}

	@Override
	public void onResume(Activity activity) {
		calls.add("onResume");
	}

	@Override
	public void onPause(Activity activity) {
		calls.add("onPause");
	}

	@Override
	public void onStop(Activity activity) {
		calls.add("onStop");
	}

	@Override
	public void onDestroy(Activity activity) {
		calls.add("onDestroy");
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		calls.add("onActivityResult");
	}

	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode,
			String[] permissions, int[] grantResults) {
		calls.add("onRequestPermissionsResult");
	}
}
