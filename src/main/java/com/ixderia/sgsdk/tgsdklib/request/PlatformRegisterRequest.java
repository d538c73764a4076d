/*
 * A user request sent to the social site's /platform/register path.
 */
package com.ixderia.sgsdk.tgsdklib.request;

/**
 * 平台注册请求
 */
public class PlatformRegisterRequest extends UserRequest {
	public PlatformRegisterRequest() {
		super("/platform/register");
	}
}
