/*
 * Coordinates ads for the game. preload() fetches an ad config from the public host on the network
 * thread, caches the CP images it names, reports the config, and then creates ad SDK adapters by
 * class name and preloads them. Adapters report back through this object's listener methods, which
 * send counters for shows and closes and pass each report on to the game listener currently set.
 * Each listener field is read once per report, so a listener replaced during a call cannot turn
 * null midway. Lifecycle calls go out to every adapter, and onStart/onResume remember the Activity
 * that showCPView later draws on.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 广告管理类
 * 
 * 获取广告配置,创建并驱动广告SDK,下载插屏图片,上报广告计数器
 * 
 */
public class TGSDKAD implements ITGPreloadListener, ITGADListener,
		ITGRewardVideoADListener, ITGADMonitorListener {
	/**
	 * 应用上下文
	 */
	private final Context context;
	/**
	 * 最近一次onStart或onResume传入的Activity
	 */
	private volatile Activity activity = null;
	/**
	 * 已创建的广告SDK
	 */
	private final CopyOnWriteArrayList<ITGADSDK> sdks = new CopyOnWriteArrayList<ITGADSDK>();
	/**
	 * 插屏图片路径
	 */
	private final Map<String, String> cpImagePaths = new ConcurrentHashMap<String, String>();
	/**
	 * 广告配置中的国家id
	 */
	private volatile String countryId = null;

	/**
	 * The game listeners are volatile because they are set from the game's thread and read on
	 * whatever thread a report arrives on.
	 */
	private volatile ITGPreloadListener preloadListener = null;
	private volatile ITGADListener adListener = null;
	private volatile ITGRewardVideoADListener rewardVideoADListener = null;
	private volatile ITGADMonitorListener monitorListener = null;

	private TGSDKAD(Context context) {
		this.context = context;
	}

	/**
	 * 创建广告管理类
	 */
	public static TGSDKAD setup(Context context) {
		return new TGSDKAD(context);
	}

	public void setADListener(ITGADListener listener) {
		adListener = listener;
	}

	public void setRewardVideoADListener(ITGRewardVideoADListener listener) {
		rewardVideoADListener = listener;
	}

	public void setMonitorListener(ITGADMonitorListener listener) {
		monitorListener = listener;
	}

	public String getCountryId() {
		return countryId;
	}

	public String getCPImagePath(String type) {
		return cpImagePaths.get(type);
	}

	/**
	 * 预加载: 在网络线程获取广告配置,下载插屏图片,创建并预加载广告SDK
	 */
	public void preload(ITGPreloadListener listener) {
		// This replaces any earlier preload listener, so reports from an earlier preload still in
		// flight go to the new listener.
		preloadListener = listener;
		TGSDKUtil.NETWORK.execute(new Runnable() {

			@Override
			public void run() {
				Locale location = TGSDK.getInstance().location;
				Map<String, String> params = TGSDKUtil.appParams();
				params.put("country", location == null ? "" : location.getCountry());
				String publicSite;
				JSONObject config;
				try {
					// A failed host lookup or config fetch goes to onPreloadFailed with an empty
					// scene, and nothing more runs: no images are fetched and no adapters are
					// created.
					publicSite = "http://" + TGSDKUtil.getHost("tgPublicHost");
					config = TGSDKUtil.get(TGSDKUtil.url(publicSite + "/adconfig", params));
				} catch (Exception e) {
					onPreloadFailed("", TGSDKUtil.errorText(e));
					return;
				}
				// countryId becomes null when the config has no country_id.
				countryId = config.optString("country_id", null);
				// Images are fetched before onPreloadSuccess, so a listener reacting to success
				// can already find their paths. Adapters are created only after the config has
				// been reported.
				downloadCPImages(publicSite, config.optJSONObject("cp"));
				onPreloadSuccess(config.toString());
				loadSDKs(config.optJSONArray("sdk"));
			}
		});
	}

	/**
	 * 下载插屏图片到缓存目录
	 */
	private void downloadCPImages(String publicSite, JSONObject cp) {
		if (cp == null) {
			return;
		}
		Iterator<String> types = cp.keys();
		while (types.hasNext()) {
			String type = types.next();
			try {
				byte[] image = TGSDKUtil.fetch(publicSite + cp.getString(type));
				File file = new File(context.getCacheDir(), "tgsdk_cp_" + type);
				FileOutputStream out = new FileOutputStream(file);
				out.write(image);
				out.close();
				cpImagePaths.put(type, file.getAbsolutePath());
			} catch (Exception e) {
				TGSDKUtil.warning("[Error] CP image " + type + " fails ("
						+ TGSDKUtil.errorText(e) + ")");
			}
		}
	}

	/**
	 * 按类名创建广告SDK(配置了debugForceADSDK时只创建该类)并预加载
	 */
	private void loadSDKs(JSONArray names) {
		// A debugForceADSDK setting replaces the configured list with that one class name, even
		// when the config lists none.
		String forced = TGSDK.getSDKConfig("debugForceADSDK");
		if (forced != null) {
			names = new JSONArray().put(forced);
		}
		if (names == null) {
			return;
		}
		for (int i = 0; i < names.length(); i++) {
			String name = names.optString(i);
			try {
				ITGADSDK sdk = null;
				// An adapter made by an earlier preload with exactly this class name is reused and
				// preloaded again instead of being created twice.
				for (ITGADSDK created : sdks) {
					if (created.getClass().getName().equals(name)) {
						sdk = created;
					}
				}
				if (sdk == null) {
					sdk = (ITGADSDK) Class.forName(name).getDeclaredConstructor()
							.newInstance();
					sdks.add(sdk);
				}
				sdk.preload(context, this);
			} catch (Exception e) {
				// A missing class, a class that is not an ITGADSDK, a constructor failure or an
				// exception from preload all go to onADMonitor, and the loop moves on to the next
				// name.
				onADMonitor(name, e.toString());
			}
		}
	}

	/**
	 * Returns true as soon as any adapter has an ad of this type, and false when no adapters have
	 * been created.
	 */
	public boolean couldShow(String type, String pos) {
		for (ITGADSDK sdk : sdks) {
			if (sdk.couldShow(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 由第一个有广告的SDK显示,没有则回调显示失败
	 */
	public void show(Activity activity, String type, String pos) {
		// Adapters are asked in creation order, so the earliest created adapter that can show this
		// type is the one that shows it.
		for (ITGADSDK sdk : sdks) {
			if (sdk.couldShow(type)) {
				sdk.show(activity, type);
				return;
			}
		}
		onShowFailed(type, "No ad is ready for " + type);
	}

	/**
	 * 在最近的Activity上用Dialog显示插屏图片
	 */
	public void showCPView(final String type) {
		final String path = getCPImagePath(type);
		// The field is read once so the checks and the UI-thread work use the same Activity even
		// if onResume replaces it in between.
		final Activity activity = this.activity;
		// Showing needs both a downloaded image for this type and an Activity recorded by onStart
		// or onResume; otherwise the call only logs.
		if (path == null || activity == null) {
			TGSDKUtil.warning("[Waring] CP view " + type
					+ " needs a preloaded image and a resumed activity");
			return;
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final Dialog dialog = new Dialog(activity);
				ImageView image = new ImageView(activity);
				image.setImageBitmap(BitmapFactory.decodeFile(path));
				image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A click sends cp_click and then dismisses the dialog, whose dismiss
						// listener sends cp_close, so a click yields both counters in that order;
						// closing without a click yields only cp_close.
						reportCPClick(type);
						dialog.dismiss();
					}
				});
				dialog.setContentView(image);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface d) {
						reportCPClose(type);
					}
				});
				dialog.show();
			}
		});
	}

	// ////////////////////////////
	// 计数器上报
	// ////////////////////////////

	private void report(String key, String type) {
		// Every ad counter carries a single type parameter. Example: report("ad_show", "video")
		// sends counter ad_show with type=video.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		TGSDK.SendCounter(key, params);
	}

	public void reportADRejected(String type) {
		report("ad_rejected", type);
	}

	public void reportADPreShow(String type) {
		report("ad_pre_show", type);
	}

	public void reportCPClick(String type) {
		report("cp_click", type);
	}

	public void reportCPClose(String type) {
		report("cp_close", type);
	}

	// ////////////////////////////
	// 广告SDK的回报,转给游戏的监听
	// ////////////////////////////

	@Override
	public void onPreloadSuccess(String result) {
		ITGPreloadListener listener = preloadListener;
		if (listener != null) {
			listener.onPreloadSuccess(result);
		}
	}

	@Override
	public void onPreloadFailed(String scene, String error) {
		ITGPreloadListener listener = preloadListener;
		if (listener != null) {
			listener.onPreloadFailed(scene, error);
		}
	}

	@Override
	public void onVideoADLoaded(String result) {
		ITGPreloadListener listener = preloadListener;
		if (listener != null) {
			listener.onVideoADLoaded(result);
		}
	}

	@Override
	public void onShowSuccess(String result) {
		// Shows and closes are counted before the game listener is told; failures, clicks and
		// awards are only passed on.
		report("ad_show", result);
		ITGADListener listener = adListener;
		if (listener != null) {
			listener.onShowSuccess(result);
		}
	}

	@Override
	public void onShowFailed(String result, String error) {
		ITGADListener listener = adListener;
		if (listener != null) {
			listener.onShowFailed(result, error);
		}
	}

	@Override
	public void onADClick(String result) {
		ITGADListener listener = adListener;
		if (listener != null) {
			listener.onADClick(result);
		}
	}

	@Override
	public void onADClose(String result) {
		report("ad_close", result);
		ITGADListener listener = adListener;
		if (listener != null) {
			listener.onADClose(result);
		}
	}

	@Override
	public void onADAwardSuccess(String result) {
		ITGRewardVideoADListener listener = rewardVideoADListener;
		if (listener != null) {
			listener.onADAwardSuccess(result);
		}
	}

	@Override
	public void onADMonitor(String sdk, String error) {
		// Adapter errors are logged whether or not a monitor listener is set.
		TGSDKUtil.warning("[Error] ad SDK " + sdk + " (" + error + ")");
		ITGADMonitorListener listener = monitorListener;
		if (listener != null) {
			listener.onADMonitor(sdk, error);
		}
	}

	// ////////////////////////////
	// 生命周期,转给每个广告SDK
	// ////////////////////////////

	public void onStart(Activity activity) {
		// onStart and onResume record the Activity for showCPView; pause, stop and destroy leave
		// it set.
		this.activity = activity;
		for (ITGADSDK sdk : sdks) {
			sdk.onStart(activity);
		}
	}

	public void onResume(Activity activity) {
		this.activity = activity;
		for (ITGADSDK sdk : sdks) {
			sdk.onResume(activity);
		}
	}

	public void onPause(Activity activity) {
		for (ITGADSDK sdk : sdks) {
			sdk.onPause(activity);
		}
	}

	public void onStop(Activity activity) {
		for (ITGADSDK sdk : sdks) {
			sdk.onStop(activity);
		}
	}

	public void onDestroy(Activity activity) {
		for (ITGADSDK sdk : sdks) {
			sdk.onDestroy(activity);
		}
	}

	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		for (ITGADSDK sdk : sdks) {
			sdk.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	public void onRequestPermissionsResult(Activity activity, int requestCode,
			String[] permissions, int[] grantResults) {
		for (ITGADSDK sdk : sdks) {
			sdk.onRequestPermissionsResult(activity, requestCode, permissions,
					grantResults);
		}
	}
}
