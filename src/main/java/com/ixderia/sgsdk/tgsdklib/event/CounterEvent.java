/*
 * An event holding a counter's name and its string parameters. The JSON constructor flattens
 * top-level values through TGSDKUtil.toMap, while the map constructor keeps the caller's own map.
 */
package com.ixderia.sgsdk.tgsdklib.event;

import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 计数器事件
 */
public class CounterEvent extends Event {
	/**
	 * 计数器名称
	 */
	public final String key;
	/**
	 * 计数器参数
	 */
	public final Map<String, String> params;

	public CounterEvent(String key, JSONObject params) {
		this(key, TGSDKUtil.toMap(params));
	}

	public CounterEvent(String key, Map<String, String> params) {
		this.key = key;
		this.params = params;
	}
}
