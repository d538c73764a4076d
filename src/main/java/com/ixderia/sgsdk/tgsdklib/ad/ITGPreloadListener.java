package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * 
 * 广告预加载监听
 * 
 */
public interface ITGPreloadListener {
	/**
	 * 广告配置已获取
	 * 
	 * @param result
	 *            广告配置
	 */
	void onPreloadSuccess(String result);

	/**
	 * 预加载失败
	 * 
	 * @param scene
	 * @param error
	 */
	void onPreloadFailed(String scene, String error);

	/**
	 * 广告SDK已有广告可以显示
	 * 
	 * @param result
	 *            广告SDK的类名
	 */
	void onVideoADLoaded(String result);
}
