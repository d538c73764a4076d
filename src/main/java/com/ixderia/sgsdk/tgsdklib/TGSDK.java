/*
 * TGSDK is a process-wide singleton that sets up the SDK from init arguments and manifest
 * meta-data, sends account requests (login, register, bind) to a service, sends counter requests
 * with matching analytic events, and forwards ad and lifecycle calls to a TGSDKAD manager.
 * initialize validates its arguments, stores the context, reads manifest flags, builds the ad
 * manager and requests the site config. When that config succeeds it marks the SDK initialized,
 * drains one queued request, binds the device id and starts the counter timer. Every request
 * reports to the shared resultListener, which looks up callbacks in pendingCallbacks, saves tgid
 * and the register date to SharedPreferences, and re-queues failed reliable counter requests in
 * RequestQueue. processNextRequest resends one of those queued requests after each success. The
 * lifecycle hooks act only once initialized is true: onPause stops both timers and onResume
 * restarts them.
 */
package com.ixderia.sgsdk.tgsdklib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.queue.RequestQueue;
import com.ixderia.sgsdk.tgsdklib.request.CurlRequest;
import com.ixderia.sgsdk.tgsdklib.request.ServiceRequest;
import com.ixderia.sgsdk.tgsdklib.request.PartnerBindRequest;
import com.ixderia.sgsdk.tgsdklib.request.PartnerLoginRequest;
import com.ixderia.sgsdk.tgsdklib.request.PartnerRegisterRequest;
import com.ixderia.sgsdk.tgsdklib.request.PlatformLoginRequest;
import com.ixderia.sgsdk.tgsdklib.request.PlatformRegisterRequest;
import com.ixderia.sgsdk.tgsdklib.event.ActiveEvent;
import com.ixderia.sgsdk.tgsdklib.event.CounterEvent;
import com.ixderia.sgsdk.tgsdklib.event.EventDispatcher;
import com.ixderia.sgsdk.tgsdklib.event.HeartbeatEvent;
import com.ixderia.sgsdk.tgsdklib.event.NewPlayerEvent;
import com.ixderia.sgsdk.tgsdklib.event.PaymentEvent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * SDK主类
 * 
 * 封装登陆,注册,支付,计数器,统计,广告等功能
 * 
 */
public class TGSDK {
	/**
	 * 自定义的log
	 */
	public static final String LOG_TAG = "TGSDK";

	// ////////////////////////////
	// sdk 配置 , 公开////////////////////////////
	// ////////////////////////////
	/**
	 * app id
	 */
	public String appID = null;
	/**
	 * 渠道id
	 */
	public String publisherID = null;
	/**
	 * 渠道id
	 */
	public String channelID = null;
	/**
	 * 唯一设备id(android id)
	 */
	public String udid = null;
	/**
	 * 用户id
	 */
	public String tgid = null;
	/**
	 * 用户注册日期
	 */
	public String userRegisterDate = null;
	/**
	 * 是否为开发环境
	 */
	public boolean debugEnv = false;
	/**
	 * 如果是发布版本,是否打印sdk内部运行日志
	 */
	public boolean enableLog = false;
	/**
	 * 设备所在区域
	 */
	public Locale location = null;
	/**
	 * 应用上下文
	 */
	private Context context = null;
	/**
	 * 广告管理类实例
	 */
	private TGSDKAD adManager = null;

	// ////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////
	/**
	 * sdk配置缓存
	 */
	private Map<String, String> sdkConfigs = new HashMap<String, String>();
	/**
	 * 单例对象
	 */
	private static TGSDK instance = null;
	/**
	 * 请求编号
	 */
	private static int requestCounter = 1;
	/**
	 * 缓存的请求回调
	 */
	private Map<ServiceRequest, TGSDKServiceResultCallBack> pendingCallbacks = new HashMap<ServiceRequest, TGSDKServiceResultCallBack>();
	/**
	 * sdk 是否已经初始化
	 */
	boolean initialized = false;
	/**
	 * True from the start of initialize until a validation failure or a site-config callback;
	 * while set, further initialize calls return at once.
	 */
	boolean initializing = false;
	/**
	 * sdk初始化是否失败
	 */
	private boolean initFailed = false;

	/**
	 * 心跳定时器
	 */
	private Timer heartbeatTimer = null;
	/**
	 * 计数器定时器
	 */
	private Timer counterTimer = null;

	/**
	 * 包名
	 */
	String bundleId = "";
	/**
	 * Created once by initialize on the context's main looper and reused afterwards; runAtUIThread
	 * posts through it, so it needs initialize to have passed validation first.
	 */
	private Handler mainHandler = null;

	/**
	 * 获取单例对象
	 * 
	 * @return
	 */
	public static synchronized TGSDK getInstance() {
		// Lazy creation under the class lock, so concurrent first calls still share one instance.
		if (instance == null) {
			instance = new TGSDK();
		}

		return instance;
	}

	/**
	 * Null until initialize has accepted a non-null context.
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * 设置调试模式,请在调用initialize之前调用
	 * 
	 * @param debugModel
	 */
	public static synchronized void setDebugModel(boolean debugModel) {
		TGSDK tgsdk = TGSDK.getInstance();
		// Only warns; the flags are still set. Manifest flags read later in initialize can turn
		// them on but never off.
		if (tgsdk.initializing || tgsdk.initialized) {
			Log.w(LOG_TAG,
					"You must to call setDebugModel before call TGSDK init method!");
		}
		// enableLog always mirrors the debug flag set here.
		tgsdk.debugEnv = debugModel;
		tgsdk.enableLog = debugModel;
	}

	public static void enableTestServer() {
		// These go into the sdkConfigs cache, which getSDKConfig checks before manifest meta-data,
		// so they win over any TGSDK_tgPublicHost or TGSDK_tgSocialHost entry.
		setSDKConfig("tgPublicHost", "public.testserver.example");
		setSDKConfig("tgSocialHost", "social.testserver.example");
	}

	public static synchronized void initialize(Context context, String appID,
			String channelID, final TGSDKServiceResultCallBack callBack) {
		final TGSDK tgsdk = TGSDK.getInstance();
		// A repeat call after success reports success at once with null source and result, on the
		// caller's thread rather than through the main handler.
		if (tgsdk.initialized) {
			// 已经初始化
			TGSDKUtil.warning("[Waring] TGSDK has init do not try again.");
			if (callBack != null) {
				callBack.onSuccess(null, null);
			}
			return;
		}
		if (tgsdk.initializing) {
			// 初始化中
			TGSDKUtil.warning("[Waring] TGSDK is initing...wait please.");
			return;
		}
		// Once set here, initializing is cleared by the failed checks and the site-config callbacks
		// below. A second call made meanwhile returns without ever calling its callback.
		tgsdk.initializing = true;

		// Checks run in the order context, appID, channelID. Each failure sets initFailed, which
		// makes most public methods log and return, and none of these failures calls the callback.
		if (context == null) {
			// Context为空
			Log.e(LOG_TAG, "Your context is null,TGSDK could not init!!!");
			tgsdk.initFailed = true;
			tgsdk.initializing = false;
			return;
		} else {
			// Context不为空 , 设置context
			tgsdk.context = context;
		}
		if (appID == null || appID.length() == 0) {
			Log.e(LOG_TAG,
					"Your appid is null or empty, TGSDK could not init!!!");
			tgsdk.initFailed = true;
			tgsdk.initializing = false;
			return;
		} else {
			tgsdk.appID = appID;
			setSDKConfig("appid", tgsdk.appID);
		}
		if (channelID == null || channelID.length() == 0) {
			Log.e(LOG_TAG,
					"Your channelid is null or empty, TGSDK could not init!!!");
			tgsdk.initFailed = true;
			tgsdk.initializing = false;
			return;
		} else {
			tgsdk.channelID = channelID;
			setSDKConfig("channelid", tgsdk.channelID);
			// The publisher id is always the channel id; both are cached under lower-case keys.
			tgsdk.publisherID = channelID;
			setSDKConfig("publisherid", tgsdk.publisherID);
		}
		tgsdk.initFailed = false;
		// 保存context,作为全局变量,后面很多地方需要用到这个对象
		tgsdk.context = context;
		// Kept across calls so a retried initialize reuses the same handler.
		if (tgsdk.mainHandler == null) {
			tgsdk.mainHandler = new Handler(context.getMainLooper());
		}
		// 将bundle保存,后面的计数器会用到
		String bundleId = null;
		// When the package name is null, bundleId keeps its "" default, and counters then send an
		// empty bundle_id.
		if (context.getApplicationContext().getPackageName() == null) {
			Log.w(LOG_TAG, "Could not get package name");
		} else {
			bundleId = context.getApplicationContext().getPackageName();
		}
		if (bundleId != null) {
			tgsdk.bundleId = bundleId;
		}
		// 获得唯一设备id
		tgsdk.udid = Settings.System.getString(context.getContentResolver(),
				"android_id");

		// 获取注册时间
		TGSDK.getInstance().userRegisterDate = TGSDK
				.getInstance()
				.getContext()
				.getSharedPreferences("com.ixderia.tgsdk",
						Activity.MODE_PRIVATE)
				.getString("userRegisterDate", "");

		// 缓存地理位置
		Resources resources = context.getResources();
		// location stays null when there are no resources or no locale.
		if (resources != null) {
			Configuration cfg = resources.getConfiguration();
			if (cfg != null && cfg.locale != null) {
				// 缓存地理位置 , 后面会用到
				tgsdk.location = cfg.locale;
			}
		}
		// 初始化配置
		try {
			Context applicationContext = context.getApplicationContext();
			PackageManager packageManager = applicationContext
					.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(applicationContext.getPackageName(),
							PackageManager.GET_META_DATA);
			// Each flag is switched on only by a case-insensitive "yes"; for example
			// TGSDK_DEBUGENV="YES" sets debugEnv, while "no" leaves whatever setDebugModel chose.
			if (applicationInfo != null) {
				Bundle bundle = applicationInfo.metaData;
				if (bundle != null) {
					// 是否开发环境
					String debugEnv = bundle.getString("TGSDK_DEBUGENV");
					if (debugEnv != null && debugEnv.equalsIgnoreCase("yes")) {
						tgsdk.debugEnv = true;
					}
					// verbose日志模式
					String enableLog = bundle.getString("TGSDK_ENABLELOG");
					if (enableLog != null
							&& enableLog.equalsIgnoreCase("yes")) {
						tgsdk.enableLog = true;
					}

					// 测试服务器环境
					String testServer = bundle.getString("TGSDK_TESTSERVER");
					if (testServer != null
							&& testServer.equalsIgnoreCase("yes")) {
						TGSDK.enableTestServer();
					}
					// 强制广告SDK
					String forceADSDK = bundle.getString("TGSDK_FORCEADSDK");
					// Any non-empty TGSDK_FORCEADSDK value also forces debugEnv on and is cached
					// under debugForceADSDK.
					if (forceADSDK != null) {
						if (forceADSDK.length() > 0) {
							tgsdk.debugEnv = true;
							TGSDK.setSDKConfig("debugForceADSDK", forceADSDK);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure while reading meta-data is printed and init continues with the values
			// already set.
			e.printStackTrace();
		}
		// 初始化广告管理
		tgsdk.adManager = TGSDKAD.setup(context);

		// 初始化完成回调
		TGSDKServiceResultCallBack siteConfigCallBack = new TGSDKServiceResultCallBack() {

			// Order on success: mark initialized, send one queued request, bind the device id with
			// token "default", start the counter timer, then post the caller's callback to the
			// main thread.
			@Override
			public void onSuccess(final Object source, final Map<String, String> result) {
				// 初始化完成
				getInstance().initialized = true;
				getInstance().initializing = false;
				TGSDKUtil.debug("\n"
						+ "+------------------------------+\n"
						+ "|    TGSDK  INIT  FINISHED     |\n"
						+ "+------------------------------+\n"
						+ "| VERSION   : 1.5.0"
						+ "\n| APPID     : "
						+ TGSDK.getInstance().appID
						+ "\n| CHANNELID : "
						+ TGSDK.getInstance().channelID
						+ "\n| BUNDLEID  : "
						+ TGSDK.getInstance().bundleId
						+ "\n+------------------------------+");
				// 处理剩余请求
				processNextRequest();
				// This bind reports to resultListener; its success sends the newplayer counter
				// when the bind says so, and always sends the active counter.
				TGSDK.userPartnerBind(getInstance().udid, "default", null, null);

				// 启动计数器定时发送器
				getInstance().startCounterTimer();
				if (callBack != null) {
					getInstance().runAtUIThread(new Runnable() {

						@Override
						public void run() {
							callBack.onSuccess(source, result);
						}
					});
				}
			}

			@Override
			public void onFailure(final Object source, final String msg) {
				// initialized and initFailed both stay false here, so initialize may be called
				// again, and calls gated only on initFailed still go through.
				getInstance().initializing = false;
				if (callBack != null) {
					getInstance().runAtUIThread(new Runnable() {

						@Override
						public void run() {
							callBack.onFailure(source, msg);
						}
					});
				}
			}
		};
		// The heartbeat timer starts without waiting for the site config, so it runs only if
		// heartbeatInterval is already available from the cache or the manifest.
		TGSDKUtil.requestSiteConfig(false, siteConfigCallBack);
		// 布置心跳定时器
		getInstance().startHeartbeatTimer();
	}

	/**
	 * 初始化SDK,如果您需要设置TestServer以及DebugEnv,请在之前调用enableTestServer,setDebugModel或者配置AndroidManifest.xml
	 * 
	 * @param context
	 * @param appID
	 * @param callBack
	 */
	public static synchronized void initialize(Context context, String appID,
			final TGSDKServiceResultCallBack callBack) {

		// Uses the fixed channel id "10035", the same fallback the manifest-only overload uses.
		TGSDK.initialize(context, appID, "10035", callBack);
	}

	/**
	 * 初始化SDK,appid和渠道id从AndroidManifest.xml读取
	 * 
	 * @param context
	 * @param callBack
	 */
	public static synchronized void initialize(Context context,
			final TGSDKServiceResultCallBack callBack) {

		String appID = null;
		// The context is dereferenced here with no null check, unlike in the four-argument
		// overload.
		Context applicationContext = context.getApplicationContext();
		PackageManager packageManager = applicationContext.getPackageManager();
		try {
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(applicationContext.getPackageName(),
							PackageManager.GET_META_DATA);
			// Missing meta-data and a missing or empty TGSDK_APPID both report failure through the
			// callback on the caller's thread.
			Bundle bundle = applicationInfo.metaData;
			if (bundle == null) {
				if (callBack != null) {
					callBack.onFailure(null,
							"TGSDK_APPID not found in AndroidManifest");
				}
				return;
			} else {
				// 应用id
				appID = bundle.getString("TGSDK_APPID");
			}
			if (appID == null || appID.length() == 0) {
				if (callBack != null) {
					callBack.onFailure(null,
							"TGSDK_APPID not found in AndroidManifest");
				}
				return;
			}

			// Bundle.getInt returns the default when TGSDK_CHANNELID is absent or not stored as an
			// integer; a numeric android:value such as 20001 becomes "20001".
			initialize(context, appID,
					String.valueOf(bundle.getInt("TGSDK_CHANNELID", 10035)),
					callBack);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			if (callBack != null) {
				callBack.onFailure(null, e.getLocalizedMessage());
			}
		}
	}

	/**
	 * 设置SDK配置
	 * 
	 * @param key
	 * @param value
	 */
	public static void setSDKConfig(String key, String value) {
		// The value is logged through TGSDKUtil.debug before caching.
		TGSDKUtil.debug("TGSDKConfig[ " + key + " ] = " + value);
		// Overwrites any earlier value, including one cached from the manifest.
		TGSDK.getInstance().sdkConfigs.put(key, value);
	}

	/**
	 * 获取配置
	 * 
	 * @param key
	 * @return
	 */
	public static String getSDKConfig(String key) {
		// Lookup order is cache first, then manifest meta-data under "TGSDK_" + key. A numeric
		// meta-data value such as heartbeatInterval=30 comes back as "30" and is cached. Keys that
		// are missing are not cached, so each call reads the manifest again.
		String val = TGSDK.getInstance().sdkConfigs.get(key);
		if (val == null) {
			// 从配置文件读取
			Context context = TGSDK.getInstance().getContext();
			if (context == null) {
				// Before initialize has a context, only values put into the cache are returned.
				return null;
			}
			context = context.getApplicationContext();
			if (context == null) {
				return null;
			}
			PackageManager packageManager = context.getPackageManager();
			if (packageManager == null) {
				return null;
			}
			ApplicationInfo applicationInfo;
			try {
				applicationInfo = packageManager.getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
			Bundle bundle = applicationInfo.metaData;
			if (bundle == null) {
				return null;
			} else {
				Object metaValue = bundle.get("TGSDK_" + key);
				if (metaValue != null) {
					val = String.valueOf(metaValue);
					// 从配置文件里面读取
					TGSDK.getInstance().sdkConfigs.put(key, val);
					TGSDKUtil
							.debug("Found SDK Config from AndroidManifest : TGSDKConfig[ "
									+ key + " ] = " + val);
				}
			}
		}
		return val;
	}

	public void runAtUIThread(Runnable run) {
		// Posts even when already on the main thread, so the runnable always runs later.
		mainHandler.post(run);
	}

	/**
	 * 用户通过平台登陆
	 * 
	 * @param partnerUID
	 * @param accessToken
	 */
	public static synchronized void userPlatformLogin(String partnerUID,
			String accessToken, Object source,
			final TGSDKServiceResultCallBack callBack) {
		// Only initFailed is checked, not initialized, so account requests can be sent before the
		// site config has arrived.
		if (getInstance().initFailed) {
			Log.e(LOG_TAG,
					"Your activity or appid or channelid is invalid, TGSDK could not init!!!");
			return;
		}
		PlatformLoginRequest request = new PlatformLoginRequest();
		request.partnerUID = partnerUID;
		request.accessToken = accessToken;
		// 设置登陆完成监听
		request.listener = getInstance().resultListener;
		request.source = source;
		// The callback is keyed by this request object; resultListener looks it up and removes it
		// once the request completes.
		getInstance().pendingCallbacks.put(request, callBack);
		// 发起请求
		request.send();
	}

	@Deprecated
	/**
	 * 用户通过渠道登陆(api已弃用)
	 * 
	 * @param partnerUID
	 * @param accessToken
	 * @param source
	 * @param callBack
	 */
	public static synchronized void userPartnerLogin(String partnerUID,
			String accessToken, Object source,
			final TGSDKServiceResultCallBack callBack) {
		if (getInstance().initFailed) {
			Log.e(LOG_TAG,
					"Your activity or appid or channelid is invalid, TGSDK could not init!!!");
			return;
		}
		// 请求
		PartnerLoginRequest request = new PartnerLoginRequest();
		request.partnerUID = partnerUID;
		request.accessToken = accessToken;
		// 设置登陆完成监听
		request.listener = getInstance().resultListener;
		request.source = source;
		getInstance().pendingCallbacks.put(request, callBack);
		// Same flow as userPlatformLogin; on success the listener sends the active counter and
		// event.
		request.send();
	}

	/**
	 * 用户注册
	 * 
	 * @param partnerUID
	 * @param accessToken
	 * @param source
	 * @param callBack
	 */
	public static synchronized void userPlatformRegister(String partnerUID,
			String accessToken, Object source,
			final TGSDKServiceResultCallBack callBack) {
		if (getInstance().initFailed) {
			Log.e(LOG_TAG,
					"Your activity or appid or channelid is invalid, TGSDK could not init!!!");
			return;
		}
		// 请求
		PlatformRegisterRequest request = new PlatformRegisterRequest();
		request.partnerUID = partnerUID;
		request.accessToken = accessToken;
		// 设置登陆完成监听
		request.listener = getInstance().resultListener;
		request.source = source;
		getInstance().pendingCallbacks.put(request, callBack);
		// On success the listener sends the newplayer counter and NewPlayerEvent.
		request.send();
	}

	@Deprecated
	/**
	 * 用户注册(api弃用)
	 * 
	 * @param partnerUID
	 * @param accessToken
	 * @param source
	 * @param callBack
	 */
	public static synchronized void userPartnerRegister(String partnerUID,
			String accessToken, Object source,
			final TGSDKServiceResultCallBack callBack) {
		if (getInstance().initFailed) {
			Log.e(LOG_TAG,
					"Your activity or appid or channelid is invalid, TGSDK could not init!!!");
			return;
		}
		// 请求
		PartnerRegisterRequest request = new PartnerRegisterRequest();
		request.partnerUID = partnerUID;
		request.accessToken = accessToken;
		// 设置登陆完成监听
		request.listener = getInstance().resultListener;
		request.source = source;
		getInstance().pendingCallbacks.put(request, callBack);
		// On success the listener sends the newplayer counter and NewPlayerEvent, the same as
		// userPlatformRegister.
		request.send();
	}

	/**
	 * 绑定
	 * 
	 * @param partnerUID
	 * @param accessToken
	 */
	public static synchronized void userPartnerBind(String partnerUID,
			String accessToken, Object source,
			final TGSDKServiceResultCallBack callBack) {
		if (getInstance().initFailed) {
			Log.e(LOG_TAG,
					"Your activity or appid or channelid is invalid, TGSDK could not init!!!");
			return;
		}
		// 请求
		PartnerBindRequest request = new PartnerBindRequest();
		request.partnerUID = partnerUID;
		request.accessToken = accessToken;
		// 设置登陆完成监听
		request.listener = getInstance().resultListener;
		request.source = source;
		getInstance().pendingCallbacks.put(request, callBack);
		// initialize also calls this with the udid and "default" token after the site config
		// succeeds, and so does the failure path below once a social site becomes known.
		request.send();
	}

	/**
	 * 请求结果监听
	 */
	private ServiceRequest.ResultListener resultListener = new ServiceRequest.ResultListener() {

		// Counter requests only log (when debug or logging is on) and then send the next queued
		// request; they never have a pending callback.
		@Override
		public final void onRequestSuccess(ServiceRequest request,
				Map<String, String> resultData) {
			if (request instanceof CurlRequest) {
				if (TGSDK.getInstance().debugEnv
						|| TGSDK.getInstance().enableLog) {
					final CurlRequest curlRequest = (CurlRequest) request;
					String cmd = curlRequest.getCommand();
					TGSDKUtil.debug("[Others][curl request <"
							+ curlRequest.sequence
							+ "__"
							+ curlRequest.counterKey
							+ "> success - "
							+ cmd
							+ "]");
				}
				processNextRequest();
				return;
			}
			// 一般类型请求
			// 调用回调
			TGSDKServiceResultCallBack callBack = pendingCallbacks.get(request);
			if (callBack != null) {
				callBack.onSuccess(request.source, resultData);
			}

			// 处理result
			String id = resultData.get("id");
			if (id != null) {
				TGSDK.getInstance().tgid = id;
				// 缓存
				TGSDK.getInstance()
						.getContext()
						.getSharedPreferences("com.ixderia.tgsdk",
								Activity.MODE_PRIVATE).edit()
						.putString("tgid", id).commit();
				TGSDKUtil.debug("TGID = " + id);
			} else {
				TGSDKUtil.debug("[Waring] TGID is null!!!");
			}
			// 注册日期
			String registerDate = resultData.get("join_date");
			// An empty or missing join_date keeps the previous register date.
			if (registerDate != null && registerDate.length() > 0) {
				TGSDK.getInstance().userRegisterDate = registerDate;
				TGSDK.getInstance()
						.getContext()
						.getSharedPreferences("com.ixderia.tgsdk",
								Activity.MODE_PRIVATE).edit()
						.putString("userRegisterDate", registerDate).commit();
			}
			
			// 根据请求类型派发激活和新用户事件
			if(request instanceof PlatformLoginRequest || request instanceof PartnerLoginRequest){
				//发送渠道激活计数器和激活事件
				{
					TGSDK.SendCounter("active");
					ActiveEvent event = new ActiveEvent();
					EventDispatcher.getInstance().dispatch(event);
				}
			} else if(request instanceof PlatformRegisterRequest){
				//发送渠道注册计数器和注册事件
				{
					TGSDK.SendCounter("newplayer");
					NewPlayerEvent event = new NewPlayerEvent();
					EventDispatcher.getInstance().dispatch(event);
				}
			} else if(request instanceof PartnerRegisterRequest){
				//发送渠道注册计数器和注册事件
				{
					TGSDK.SendCounter("newplayer");
					NewPlayerEvent event = new NewPlayerEvent();
					EventDispatcher.getInstance().dispatch(event);
				}
			} else if(request instanceof PartnerBindRequest){
				if(((PartnerBindRequest)request).isNewPlayer()){
					//发送渠道注册计数器和注册事件
					{
						TGSDK.SendCounter("newplayer");
						NewPlayerEvent event = new NewPlayerEvent();
						EventDispatcher.getInstance().dispatch(event);
					}
				}
				//发送渠道激活计数器和激活事件
				{
					TGSDK.SendCounter("active");
					ActiveEvent event = new ActiveEvent();
					EventDispatcher.getInstance().dispatch(event);
				}
			}

			// 移除
			pendingCallbacks.remove(request);
			// 处理下一个请求
			processNextRequest();
		}

		@Override
		public final void onRequestFailure(ServiceRequest request,
				String error) {
			if (request instanceof CurlRequest) {
				// curl请求失败
				CurlRequest curlRequest = (CurlRequest) request;
				// Only reliable requests are queued again; counters sent unreliable, such as the
				// timer's heartbeat, are dropped. A failure does not drain the queue; the next
				// success does.
				if (curlRequest.reliable) {
					// 必达请求失败 , 则放入RequestQueue队列
					RequestQueue.getInstance().add(curlRequest);
				}
				if (TGSDK.getInstance().debugEnv
						|| TGSDK.getInstance().enableLog) {
					// debug
					String cmd = curlRequest.getCommand();
					TGSDKUtil.debug("[Error][curl request <" + curlRequest.sequence
							+ "__" + curlRequest.counterKey + "> fails - " + cmd + "]("
							+ error + ")");
				}
			}
			else {
				// 一般请求失败
				// 调用回调
				TGSDKServiceResultCallBack callBack = pendingCallbacks
						.remove(request);
				if (callBack != null) {
					callBack.onFailure(request.source, error);
				}

				// 检查用户id
				if (TGSDK.getInstance().tgid == null
						|| TGSDK.getInstance().tgid.length() == 0) {
					TGSDK.getInstance().tgid = TGSDK.getInstance().getContext()
							.getSharedPreferences("com.ixderia.tgsdk",
									Activity.MODE_PRIVATE)
							.getString("tgid", "");
				}
			}
			// 社交站点未获取时重新获取站点配置
			if(TGSDKUtil.getTgSocialSite() == null && !TGSDKUtil.isRequestingSiteConfig()){
				TGSDKUtil.requestSiteConfig(false, new TGSDKServiceResultCallBack() {
					@Override
					public void onSuccess(Object source, Map<String, String> result) {
						// 成功后,尝试调用绑定接口来触发注册逻辑
						if (TGSDKUtil.getTgSocialSite() != null) {
							TGSDK.userPartnerBind(TGSDK.getInstance().udid, "default",
									null, null);
						}
					}
					@Override
					public void onFailure(Object source, String error) {
					}
				});
			}
		}

	};

	/**
	 * 请求排队
	 */
	static synchronized void processNextRequest() {
		// Sends at most one queued request per call; the chain goes on because each success calls
		// this again.
		CurlRequest request = RequestQueue.getInstance().poll();
		if (request == null) {
			// 处理已经为空
			return;
		}
		// 通过curl请求
		request.sequence = requestCounter++;
		request.listener = TGSDK.getInstance().resultListener;
		request.send();
		return;
	}

	// ////////////////////////////////////////////
	// //////////////AD
	// ///////////////////////////////////////////

	/**
	 * 预加载广告
	 */
	public static synchronized void preloadAd(final ITGPreloadListener listener) {
		if (getInstance().initFailed) {
			Log.e(LOG_TAG,
					"Your activity or appid or channelid is invalid, TGSDK could not init!!!");
			return;
		}
		// Preload runs on the main thread; adManager must already have been built by initialize.
		getInstance().runAtUIThread(new Runnable() {

			@Override
			public void run() {
				TGSDK.getInstance().adManager.preload(listener);
			}
		});
	}

	/**
	 * 预加载广告
	 */
	public static synchronized void preloadAd() {
		TGSDK.preloadAd(null);
	}

	/**
	 * 0 蜂窝网络 1 wifi 2 未知
	 */
	public static int isWIFI() {
		// Return codes: 0 mobile, 1 wifi, 2 unknown or none.
		final int WIFI = 1;
		final int UNKNOWN = 2;
		final int MOBILE = 0;
		// 获取系统服务类对象
		ConnectivityManager manager = (ConnectivityManager) getInstance()
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return UNKNOWN;
		}
		int i, count;
		// On API 21+ the networks are scanned in the order returned, and the first connected wifi
		// or mobile network decides the result, so a connected mobile listed before wifi gives 0.
		// Older releases check wifi before mobile.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Network[] nets = manager.getAllNetworks();
			for (i = 0, count = nets.length; i < count; i++) {
				NetworkInfo networkInfo = manager.getNetworkInfo(nets[i]);
				if (networkInfo != null
						&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI
						&& networkInfo.isConnected()) {
					return WIFI;
				}
				if (networkInfo != null
						&& networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
						&& networkInfo.isConnected()) {
					return MOBILE;
				}
			}

		} else {
			// 获取WIFI网络的连接情况
			NetworkInfo wifiInfo = manager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiInfo != null && wifiInfo.isConnected()) {
				return WIFI;
			}
			// 获取移动数据的连接情况
			NetworkInfo mobileInfo = manager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobileInfo != null && mobileInfo.isConnected()) {
				return MOBILE;
			}
		}
		// Reached when there is no connected wifi or mobile network, including an empty network
		// list.
		return UNKNOWN;
	}

	/**
	 * 如果是移动网络则回调失败,否则加载广告 调用该接口之前,请务必保证已经调用了TGSDK.initialize方法
	 */
	public static synchronized void preloadAdOnlyWIFI(
			ITGPreloadListener listener) {
		if (getInstance().initFailed) {
			Log.e(LOG_TAG,
					"Your activity or appid or channelid is invalid, TGSDK could not init!!!");
			return;
		}
		ConnectivityManager manager = (ConnectivityManager) getInstance()
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Unlike isWIFI, this uses isConnectedOrConnecting and the per-type lookup on every API
		// level. Only a mobile link without wifi fails; no network at all still preloads.
		if (manager == null) {
			// 无法判断环境
			preloadAd(listener);
		} else {
			// 检测连接情况
			NetworkInfo wifiInfo = manager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiInfo != null && wifiInfo.isConnectedOrConnecting()) {
				// wifi,直接预加载
				preloadAd(listener);
			} else {
				NetworkInfo mobileInfo = manager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (mobileInfo != null && mobileInfo.isConnectedOrConnecting()) {
					// 移动网络,判断失败
					if (listener != null) {
						// The failure is reported on the caller's thread with an empty first
						// argument and the reason "NOWIFI".
						listener.onPreloadFailed("", "NOWIFI");
					}
				} else {
					// 无网络
					preloadAd(listener);
				}
			}
		}
	}

	/**
	 * 如果是移动网络则回调失败,否则加载广告 调用该接口之前,请务必保证已经调用了TGSDK.initialize方法
	 */
	public static synchronized void preloadAdOnlyWIFI() {
		TGSDK.preloadAdOnlyWIFI(null);
	}

	/**
	 * 注册广告监听,以便接受广告加载情况
	 */
	public static void setADListener(ITGADListener listener) {
		// No initFailed guard here or in the next two setters; they only need adManager to exist,
		// which initialize sets after validation.
		getInstance().adManager.setADListener(listener);
	}

	/**
	 * 注册激励视频广告监听器
	 * @param listener
	 */
	public static void setRewardVideoADListener(
			ITGRewardVideoADListener listener) {
		getInstance().adManager.setRewardVideoADListener(listener);
	}

	/**
	 * 注册广告监控监听,以便接受广告错误详情
	 */
	public static void setADMonitorListener(ITGADMonitorListener listener) {
		getInstance().adManager.setMonitorListener(listener);
	}

	/**
	 * 显示广告
	 */
	public static synchronized void showAd(final Activity activity,
			final String type, final String pos) {
		if (getInstance().initFailed) {
			Log.e(LOG_TAG,
					"Your activity or appid or channelid is invalid, TGSDK could not init!!!");
			return;
		}
		// runOnUiThread runs the show at once when already on the UI thread, otherwise it posts
		// it.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				getInstance().adManager.show(activity, type, pos);
			}
		});
	}

	/**
	 * 显示广告
	 */
	public static synchronized void showAd(final Activity activity,
			final String pos) {
		TGSDK.showAd(activity, pos, null);
	}

	/**
	 * 检测广告是否可以显示
	 */
	public static boolean couldShowAd(String type, String pos) {
		if (getInstance().initFailed) {
			Log.e(LOG_TAG,
					"Your activity or appid or channelid is invalid, TGSDK could not init!!!");
			return false;
		}
		return getInstance().adManager.couldShow(type, pos);
	}

	/**
	 * 检测广告是否可以显示
	 */
	public static boolean couldShowAd(String pos) {
		return TGSDK.couldShowAd(pos, null);
	}

	/**
	 * 上报广告被拒绝
	 */
	public static void reportAdRejected(String type) {
		// Guarded by initFailed only, like the other report and CP-view calls below.
		if (getInstance().initFailed) {
			Log.e(LOG_TAG,
					"Your activity or appid or channelid is invalid, TGSDK could not init!!!");
			return;
		}
		getInstance().adManager.reportADRejected(type);
	}

	/**
	 * 上报广告场景即将显示
	 */
	public static void showAdScene(String type) {
		if (getInstance().initFailed) {
			Log.e(LOG_TAG,
					"Your activity or appid or channelid is invalid, TGSDK could not init!!!");
			return;
		}
		getInstance().adManager.reportADPreShow(type);
	}

	// ///////////////////////////////////////
	// /////////CPVIEW////////////////////////
	// ///////////////////////////////////////

	/**
	 * 获取插屏广告图片路径
	 */
	public static String getCPImagePath(String type) {
		if (getInstance().initFailed) {
			Log.e(LOG_TAG,
					"Your activity or appid or channelid is invalid, TGSDK could not init!!!");
			return null;
		}
		return getInstance().adManager.getCPImagePath(type);
	}

	/**
	 * 显示插屏
	 */
	public static void showCPView(String type) {
		if (getInstance().initFailed) {
			Log.e(LOG_TAG,
					"Your activity or appid or channelid is invalid, TGSDK could not init!!!");
			return;
		}
		getInstance().adManager.showCPView(type);
	}

	/**
	 * 上报CP广告被点击
	 */
	public static void reportCPClick(String type) {
		if (getInstance().initFailed) {
			Log.e(LOG_TAG,
					"Your activity or appid or channelid is invalid, TGSDK could not init!!!");
			return;
		}
		getInstance().adManager.reportCPClick(type);
	}

	/**
	 * 上报CP广告被关闭
	 */
	public static void reportCPClose(String type) {
		if (getInstance().initFailed) {
			Log.e(LOG_TAG,
					"Your activity or appid or channelid is invalid, TGSDK could not init!!!");
			return;
		}
		getInstance().adManager.reportCPClose(type);
	}

	// =======================================
	// ///////////////////////////////////////
	// ///////发送Counter计数器////////////////////
	// ///////////////////////////////////////
	/**
	 * 发送普通计数器信息
	 * 
	 * @param typeKey
	 * @param obj
	 * @param reliable
	 */
	public static synchronized void SendCounter(String typeKey, JSONObject obj,
			boolean reliable) {
		// The caller's JSONObject is changed in place: country_id (when known) and bundle_id are
		// added.
		if (getInstance().initFailed) {
			Log.e(LOG_TAG,
					"Your activity or appid or channelid is invalid, TGSDK could not init!!!");
			return;
		}
		if (obj == null) {
			obj = new JSONObject();
		}
		String countryId = getInstance().adManager.getCountryId();
		if (countryId != null) {
			// 添加国家id
			try {
				obj.put("country_id", countryId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// cnt keeps the original key so the event can be chosen later; a case-insensitive
		// "__tgsdk_payment__" is sent as the "payment" counter.
		String cnt = typeKey;
		//值为__tgsdk_payment__时需要调用payment接口
		if( typeKey.equalsIgnoreCase("__tgsdk_payment__")){
			//直接调用支付统计
			typeKey = "payment";
		}
		//添加bundle
		try {
			obj.put("bundle_id", TGSDK.getInstance().bundleId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CurlRequest request = new CurlRequest(typeKey, obj);
		// 设置回调
		request.listener = getInstance().resultListener;
		// 设置次序
		request.sequence = requestCounter++;
		// 设置是否为必达请求
		request.reliable = reliable;
		// 发送请求
		request.send();

		//发送事件
		if (TGSDK.getInstance() != null) {
			if(! cnt.equalsIgnoreCase("__tgsdk_payment__")){
				//非支付事件
				CounterEvent event = new CounterEvent(typeKey, obj);
				EventDispatcher.getInstance().dispatch(event);
			} else {
				//支付事件
				PaymentEvent pEvent = new PaymentEvent();
				try {
					// JSONObject.get throws when a key is missing, so a payment object without any
					// of these seven fields sends the request but dispatches no PaymentEvent.
					pEvent.paymentMethod = String.valueOf(obj.get("paymentMethod"));
					pEvent.productId = String.valueOf(obj.get("productId"));
					pEvent.paymentAmount = String.valueOf(obj.get("paymentAmount"));
					pEvent.transactionId = String.valueOf(obj.get("transactionId"));
					pEvent.goodsAmount = String.valueOf(obj.get("goodsAmount"));
					pEvent.currency = String.valueOf(obj.get("currency"));
					pEvent.quantity = String.valueOf(obj.get("quantity"));
					EventDispatcher.getInstance().dispatch(pEvent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 发送普通计数器信息
	 * 
	 * @param cnt
	 * @param params
	 * @param reliable
	 */
	public static synchronized void SendCounter(String cnt,
			HashMap<String, String> params, boolean reliable) {
		if (getInstance().initFailed) {
			Log.e(LOG_TAG,
					"Your activity or appid or channelid is invalid, TGSDK could not init!!!");
			return;
		}
		// The caller's map is changed in place, the same way the JSON overload changes its object.
		if (params == null) {
			params = new HashMap<String, String>();
		}
		String countryId = getInstance().adManager.getCountryId();
		if (countryId != null) {
			// 添加国家id
			params.put("country_id", countryId);
		}
		//值为__tgsdk_payment__时需要调用payment接口
		String typeKey = cnt;
		if( typeKey.equalsIgnoreCase("__tgsdk_payment__")){
			//直接调用支付统计
			typeKey = "payment";
		}
		//添加bundle
		params.put("bundle_id", TGSDK.getInstance().bundleId);
		CurlRequest request = new CurlRequest(typeKey, params);
		// 设置回调
		request.listener = getInstance().resultListener;
		// 设置次序
		request.sequence = requestCounter++;
		// 设置是否为必达请求
		request.reliable = reliable;
		// 发送请求
		request.send();

		//发送事件
		if (TGSDK.getInstance() != null) {
			if(! cnt.equalsIgnoreCase("__tgsdk_payment__")){
				//非支付事件
				CounterEvent event = new CounterEvent(typeKey, params);
				EventDispatcher.getInstance().dispatch(event);
			} else {
				//支付事件
				PaymentEvent pEvent = new PaymentEvent();
				// Missing payment fields become null on the event; it is still dispatched.
				pEvent.paymentMethod = params.get("paymentMethod");
				pEvent.productId = params.get("productId");
				pEvent.paymentAmount = params.get("paymentAmount");
				pEvent.transactionId = params.get("transactionId");
				pEvent.goodsAmount = params.get("goodsAmount");
				pEvent.currency = params.get("currency");
				pEvent.quantity = params.get("quantity");
				EventDispatcher.getInstance().dispatch(pEvent);
			}
		}

	}
	
	/**
	 * 发送普通计数器信息
	 * 
	 * @param params
	 */
	public static synchronized void SendCounter(String cnt,
			HashMap<String, String> params) {
		// Counters sent without a reliability flag are reliable, so a failure puts them in
		// RequestQueue.
		TGSDK.SendCounter(cnt, params, true);
	}

	/**
	 * 发送普通计数器信息
	 * 
	 * @param reliable
	 */
	public static synchronized void SendCounter(String cnt, boolean reliable) {
		TGSDK.SendCounter(cnt, new HashMap<String, String>(), reliable);
	}

	/**
	 * 发送普通计数器信息
	 * 
	 * @param cnt
	 */
	public static synchronized void SendCounter(String cnt) {
		// active, newplayer and session all come through here and are therefore reliable.
		TGSDK.SendCounter(cnt, true);
	}

	/**
	 * 发送支付成功的计数器信息
	 * 
	 * @param productId
	 *            产品id
	 * @param payType
	 *            支付方式
	 * @param transId
	 *            交易id
	 * @param currency
	 *            货币类型 USD等
	 * @param unitPrice
	 *            单位价格
	 * @param quantity
	 *            数量
	 * @param payPrice
	 *            最终支付价格
	 * @param goodsAmount
	 *            商品数量
	 */
	public static synchronized void PaymentCounter(String productId,
			String payType, String transId, String currency, float unitPrice,
			int quantity, float payPrice, int goodsAmount) {
		// Before any login or restore, userid is sent as "".
		String tgid = TGSDK.getInstance().tgid;
		if (tgid == null) {
			tgid = "";
		}
		HashMap<String, String> obj = new HashMap<String, String>();
		obj.put("paymentMethod", payType);
		obj.put("productId", productId);
		// Numbers are formatted with String.valueOf, so 0.99f becomes "0.99" and a quantity of 3
		// becomes "3". userid is "" before any login.
		obj.put("paymentAmount", String.valueOf(payPrice));
		obj.put("transactionId", transId);
		obj.put("unitPrice", String.valueOf(unitPrice));
		// 交易状态
		obj.put("transactionStatus", "0");
		obj.put("quantity", String.valueOf(quantity));
		obj.put("currency", currency);
		obj.put("userid", tgid);
		obj.put("goodsAmount", String.valueOf(goodsAmount));
		// Sent through the map overload as a reliable "payment" counter, together with a
		// PaymentEvent. For example, payPrice 4.99f and quantity 2 give paymentAmount "4.99" and
		// quantity "2".
		TGSDK.SendCounter("__tgsdk_payment__", obj);
	}

	/**
	 * !important ! 必须在游戏入口Activiy去调用
	 */
	public static synchronized void onPause(Activity activity) {
		// Both timers are cancelled and set to null so the start methods build new ones on resume.
		if (TGSDK.getInstance().initialized) {
			// 初始化成功再调用
			TGSDK.getInstance().adManager.onPause(activity);
			// 停止定时器
			if (TGSDK.getInstance().counterTimer != null) {
				TGSDK.getInstance().counterTimer.cancel();
				TGSDK.getInstance().counterTimer = null;
			}
			// 停止定时器
			if (TGSDK.getInstance().heartbeatTimer != null) {
				TGSDK.getInstance().heartbeatTimer.cancel();
				TGSDK.getInstance().heartbeatTimer = null;
			}
		}
	}

	/**
	 * !important ! 必须在游戏入口Activiy去调用
	 */
	public static synchronized void onResume(Activity activity) {
		if (TGSDK.getInstance().initialized) {
			// 初始化成功再调用
			// 发送session
			TGSDK.SendCounter("session");
			TGSDK.getInstance().adManager.onResume(activity);
			TGSDK.getInstance().startCounterTimer();
			TGSDK.getInstance().startHeartbeatTimer();
		}
	}

	/**
	 * !important ! 必须在游戏入口Activiy去调用
	 */
	public static synchronized void onStart(Activity activity) {
		if (TGSDK.getInstance().initialized) {
			// 初始化成功再调用
			TGSDK.getInstance().adManager.onStart(activity);
		}
	}

	/**
	 * !important ! 必须在游戏入口Activiy去调用
	 */
	public static synchronized void onStop(Activity activity) {
		if (TGSDK.getInstance().initialized) {
			// 初始化成功再调用
			TGSDK.getInstance().adManager.onStop(activity);
		}
	}

	/**
	 * !important ! 必须在游戏入口Activiy去调用
	 */
	public static synchronized void onDestroy(Activity activity) {
		if (TGSDK.getInstance().initialized) {
			// 初始化成功再调用
			TGSDK.getInstance().adManager.onDestroy(activity);
		}
	}

	/**
	 * !important ! 必须在游戏入口Activiy去调用
	 */
	public static synchronized void onActivityResult(Activity activity,
			int requestCode, int resultCode, Intent data) {
		if (TGSDK.getInstance().initialized) {
			// 初始化成功再调用
			TGSDK.getInstance().adManager.onActivityResult(activity,
					requestCode, resultCode, data);
		}
	}

	/**
	 * !important ! 必须在游戏入口Activiy去调用
	 */
	public static synchronized void onRequestPermissionsResult(
			Activity activity, int requestCode, String[] permissions,
			int[] grantResults) {
		if (TGSDK.getInstance().initialized) {
			// 初始化成功再调用
			TGSDK.getInstance().adManager.onRequestPermissionsResult(activity,
					requestCode, permissions, grantResults);
		}
	}

	// #region Timer
	/**
	 * 启动计数器定时发送器
	 */
	final void startCounterTimer() {
		// A daemon Timer that runs at once and then every 300000 ms (5 minutes). Each run sends an
		// unreliable heartbeat counter, but only once tgid is non-null and a counter site is
		// known.
		if (this.counterTimer == null) {
			// 创建定时器
			this.counterTimer = new Timer(true);
			final TGSDK sdk = this;
			// 定时发送counter
			this.counterTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (sdk.tgid == null) {
						return;
					}
					// 发送heartbeat
					if (TGSDKUtil.getTgCounterSite() != null) {
						TGSDK.SendCounter("heartbeat", false);
					}
				}
			}, 0, 5 * 60 * 1000);
		}
	}

	/**
	 * 启动心跳定时器
	 */
	private void startHeartbeatTimer() {
		// 启动心跳定时器
		String heartbeatIntervalStr = TGSDK.getSDKConfig("heartbeatInterval");
		// heartbeatInterval is read in seconds, so "30" gives a 30000 ms period; a missing, empty,
		// zero or non-numeric value starts no timer.
		if (heartbeatIntervalStr == null || heartbeatIntervalStr.length() == 0) {
			// 无效配置
			return;
		}
		int heartbeatInterval = 0;
		try {
			heartbeatInterval = Integer.parseInt(heartbeatIntervalStr);
		} catch (NumberFormatException e) {
		}
		if (heartbeatInterval != 0) {
			// 启动定时器
			if (this.heartbeatTimer == null) {

				// 创建定时器
				this.heartbeatTimer = new Timer(true);
				final TGSDK sdk = this;
				// 定时发送heartbeat
				this.heartbeatTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						if (sdk.tgid == null) {
							return;
						}
						// 发送事件
						HeartbeatEvent event = new HeartbeatEvent();
						// The heartbeat timer only dispatches a local HeartbeatEvent; it sends no
						// network request.
						EventDispatcher.getInstance().dispatch(event);

					}
				}, 0, 1000 * heartbeatInterval);
			}
		}
	}
	// #endregion
}
