/*
 * A counter request whose URL is built at send time from the counter site learned by
 * TGSDKUtil.requestSiteConfig, so a request created before that site is known can still succeed
 * later. Its parameters are copied when it is constructed and merged after the fixed key, app,
 * udid and tgid fields.
 */
package com.ixderia.sgsdk.tgsdklib.request;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 计数器请求,发往计数器站点
 * 
 */
public class CurlRequest extends ServiceRequest {
	/**
	 * 请求编号
	 */
	public int sequence = 0;
	/**
	 * 计数器名称
	 */
	public String counterKey = null;
	/**
	 * 是否为必达请求
	 */
	public boolean reliable = false;
	/**
	 * 计数器参数
	 */
	private final Map<String, String> params;

	public CurlRequest(String counterKey, JSONObject params) {
		this(counterKey, TGSDKUtil.toMap(params));
	}

	public CurlRequest(String counterKey, Map<String, String> params) {
		this.counterKey = counterKey;
		this.params = new LinkedHashMap<String, String>(params);
	}

	/**
	 * 请求地址,站点未知时为null
	 */
	private String counterURL() {
		String site = TGSDKUtil.getTgCounterSite();
		if (site == null) {
			return null;
		}
		TGSDK tgsdk = TGSDK.getInstance();
		Map<String, String> all = new LinkedHashMap<String, String>();
		all.put("key", counterKey);
		all.putAll(TGSDKUtil.appParams());
		all.put("udid", tgsdk.udid);
		all.put("tgid", tgsdk.tgid);
		// Caller parameters go last, so a parameter named key, appid, channelid, udid or tgid
		// overwrites the fixed value but keeps the fixed value's earlier position.
		all.putAll(params);
		return TGSDKUtil.url(site, all);
	}

	@Override
	protected String getURL() throws IOException {
		String url = counterURL();
		if (url == null) {
			throw new IOException("Counter site is unknown");
		}
		return url;
	}

	/**
	 * 等效的curl命令,用于日志
	 */
	public String getCommand() {
		return "curl \"" + counterURL() + "\"";
	}
}
