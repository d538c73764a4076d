/*
 * Shared support for the SDK's network work. A single daemon thread runs every request in the
 * order it was submitted. The social and counter site URLs taken from the public host's /site
 * reply are kept in volatile static fields that the request classes read. url() builds query
 * strings, fetch() does a GET with 10-second timeouts, get() parses JSON and fails on an error
 * key, and toMap() flattens a reply into string pairs for callbacks.
 */
package com.ixderia.sgsdk.tgsdklib;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * SDK工具类
 * 
 * 日志,站点配置,网络请求
 * 
 */
public class TGSDKUtil {
	/**
	 * 网络线程,所有请求按顺序在这里执行
	 */
	public static final ExecutorService NETWORK = Executors
			.newSingleThreadExecutor(new ThreadFactory() {

				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "TGSDK-network");
					// The thread is a daemon, so a pending or blocked request never keeps the
					// process alive.
					thread.setDaemon(true);
					return thread;
				}
			});
	/**
	 * 社交站点
	 */
	static volatile String tgSocialSite = null;
	/**
	 * 计数器站点
	 */
	static volatile String tgCounterSite = null;
	/**
	 * 是否正在获取站点配置
	 */
	static volatile boolean requestingSiteConfig = false;

	public static void debug(String msg) {
		TGSDK tgsdk = TGSDK.getInstance();
		if (tgsdk.debugEnv || tgsdk.enableLog) {
			Log.d(TGSDK.LOG_TAG, msg);
		}
	}

	public static void warning(String msg) {
		Log.w(TGSDK.LOG_TAG, msg);
	}

	public static String getTgSocialSite() {
		return tgSocialSite;
	}

	public static String getTgCounterSite() {
		return tgCounterSite;
	}

	public static boolean isRequestingSiteConfig() {
		return requestingSiteConfig;
	}

	/**
	 * 获取站点配置,回调在网络线程执行
	 * 
	 * @param force
	 *            是否忽略已知的站点重新获取
	 * @param callBack
	 */
	public static void requestSiteConfig(final boolean force,
			final TGSDKServiceResultCallBack callBack) {
		// The flag is set on the caller's thread before queuing, so isRequestingSiteConfig() is
		// already true when this method returns.
		requestingSiteConfig = true;
		NETWORK.execute(new Runnable() {

			@Override
			public void run() {
				Map<String, String> result = null;
				String error = null;
				try {
					// Known sites are reused unless force is set, and a missing site triggers a
					// fetch; the reuse path reports success with an empty map.
					if (force || tgSocialSite == null || tgCounterSite == null) {
						String publicHost = getHost("tgPublicHost");
						String socialHost = getHost("tgSocialHost");
						JSONObject site = get(url("http://" + publicHost + "/site",
								appParams()));
						tgCounterSite = "http://" + publicHost
								+ site.getString("counter");
						tgSocialSite = "http://" + socialHost
								+ site.getString("social");
						result = toMap(site);
					} else {
						result = new HashMap<String, String>();
					}
				} catch (Exception e) {
					error = errorText(e);
				}
				// The flag is cleared before either callback runs, so a callback that checks it
				// sees false.
				requestingSiteConfig = false;
				// result stays null only when an exception was caught, so null selects the failure
				// path.
				if (result == null) {
					warning("[Error] site config fails (" + error + ")");
					callBack.onFailure(null, error);
				} else {
					callBack.onSuccess(null, result);
				}
			}
		});
	}

	/**
	 * 读取主机配置(host[:port])
	 */
	public static String getHost(String key) throws IOException {
		String host = TGSDK.getSDKConfig(key);
		if (host == null || host.length() == 0) {
			throw new IOException("SDK config " + key + " is not set");
		}
		return host;
	}

	/**
	 * 每个请求都带的应用参数(appid, channelid),可以继续添加
	 */
	public static Map<String, String> appParams() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("appid", TGSDK.getInstance().appID);
		params.put("channelid", TGSDK.getInstance().channelID);
		return params;
	}

	/**
	 * 拼接请求地址,参数经过URL编码,null记为空串
	 */
	public static String url(String base, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(base);
		char sep = '?';
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String value = entry.getValue() == null ? "" : entry.getValue();
			try {
				sb.append(sep).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(value, "UTF-8"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			sep = '&';
		}
		return sb.toString();
	}

	/**
	 * GET请求,返回内容;状态码不是200时失败
	 */
	public static byte[] fetch(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			int status = conn.getResponseCode();
			// A non-200 status reads the error stream so its body can go into the exception text;
			// that stream may be null, hence the check.
			InputStream in = status == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn
					.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				in.close();
			}
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " " + out.toString("UTF-8"));
			}
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * GET请求,返回JSON对象;包含error的回复视为失败
	 */
	public static JSONObject get(String url) throws IOException {
		try {
			JSONObject json = new JSONObject(new String(fetch(url), "UTF-8"));
			// A JSON reply that holds an error key becomes an IOException carrying that text, so
			// server errors reach callers the same way network errors do.
			if (json.has("error")) {
				throw new IOException(json.getString("error"));
			}
			return json;
		} catch (JSONException e) {
			throw new IOException("Bad reply from " + url, e);
		}
	}

	/**
	 * 异常的说明文字
	 */
	public static String errorText(Exception e) {
		// Falls back to toString when the exception has no message, so the text returned is never
		// null.
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}

	/**
	 * JSON对象的第一层值转为字符串表
	 */
	public static Map<String, String> toMap(JSONObject json) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// String.valueOf turns nested objects into their JSON text and JSON null into the text
			// null.
			map.put(key, String.valueOf(json.opt(key)));
		}
		return map;
	}
}
