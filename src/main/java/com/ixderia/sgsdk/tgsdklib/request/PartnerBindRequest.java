/*
 * Binds through /partner/bind; isNewPlayer is true only when the reply's new_player equals 1.
 */
package com.ixderia.sgsdk.tgsdklib.request;

/**
 * 渠道绑定请求
 */
public class PartnerBindRequest extends UserRequest {
	public PartnerBindRequest() {
		super("/partner/bind");
	}

	/**
	 * 服务器是否新建了用户
	 */
	public boolean isNewPlayer() {
		return result != null && "1".equals(result.get("new_player"));
	}
}
