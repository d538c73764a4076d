package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * 
 * 广告监控监听,接收广告SDK的错误详情
 * 
 */
public interface ITGADMonitorListener {
	/**
	 * @param sdk
	 *            广告SDK的类名
	 * @param error
	 *            错误详情
	 */
	void onADMonitor(String sdk, String error);
}
