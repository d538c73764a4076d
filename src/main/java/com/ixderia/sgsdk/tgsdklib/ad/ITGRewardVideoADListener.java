package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * 
 * 激励视频广告监听
 * 
 */
public interface ITGRewardVideoADListener {
	/**
	 * 奖励发放
	 * 
	 * @param result
	 *            广告类型
	 */
	void onADAwardSuccess(String result);
}
