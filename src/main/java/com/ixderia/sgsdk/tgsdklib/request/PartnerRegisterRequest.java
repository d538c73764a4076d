/*
 * A user request sent to the social site's /partner/register path.
 */
package com.ixderia.sgsdk.tgsdklib.request;

/**
 * 渠道注册请求
 */
public class PartnerRegisterRequest extends UserRequest {
	public PartnerRegisterRequest() {
		super("/partner/register");
	}
}
