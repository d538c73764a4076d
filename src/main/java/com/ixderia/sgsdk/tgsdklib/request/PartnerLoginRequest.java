/*
 * A user request sent to the social site's /partner/login path.
 */
package com.ixderia.sgsdk.tgsdklib.request;

/**
 * 渠道登陆请求
 */
public class PartnerLoginRequest extends UserRequest {
	public PartnerLoginRequest() {
		super("/partner/login");
	}
}
