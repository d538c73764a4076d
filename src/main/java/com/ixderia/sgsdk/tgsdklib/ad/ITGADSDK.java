/*
 * Contract for an ad network adapter. TGSDKAD creates it by class name, preloads it with itself as
 * the reporting target, asks couldShow before show, and passes on each Activity lifecycle and
 * result callback.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 
 * 广告平台SDK的接入接口,由TGSDKAD按类名创建
 * 
 * 广告SDK通过TGSDKAD实现的监听接口回报结果
 * 
 */
public interface ITGADSDK {
	void preload(Context context, TGSDKAD manager);

	boolean couldShow(String type);

	void show(Activity activity, String type);

	void onStart(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onStop(Activity activity);

	void onDestroy(Activity activity);

	void onActivityResult(Activity activity, int requestCode, int resultCode,
			Intent data);

	void onRequestPermissionsResult(Activity activity, int requestCode,
			String[] permissions, int[] grantResults);
}
