/*
 * A user request sent to the social site's /platform/login path.
 */
package com.ixderia.sgsdk.tgsdklib.request;

/**
 * 平台登陆请求
 */
public class PlatformLoginRequest extends UserRequest {
	public PlatformLoginRequest() {
		super("/platform/login");
	}
}
