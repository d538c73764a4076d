/*
 * Game-facing callbacks for an ad's display, click and close, each given the ad type.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * 
 * 广告显示监听,参数为广告类型
 * 
 */
public interface ITGADListener {
	void onShowSuccess(String result);

	void onShowFailed(String result, String error);

	void onADClick(String result);

	void onADClose(String result);
}
