package com.ixderia.sgsdk.tgsdklib;

import java.util.Map;

/**
 * 
 * SDK请求结果回调
 * 
 */
public interface TGSDKServiceResultCallBack {
	/**
	 * 请求成功
	 * 
	 * @param source
	 * @param result
	 */
	void onSuccess(Object source, Map<String, String> result);

	/**
	 * 请求失败
	 * 
	 * @param source
	 * @param error
	 */
	void onFailure(Object source, String error);
}
