/*
 * Builds the URL for login, register and bind requests from the social site plus the subclass's
 * path, with the app parameters, udid, partner_uid and access_token; TGSDKUtil.url sends null
 * fields as empty values.
 */
package com.ixderia.sgsdk.tgsdklib.request;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;

import java.io.IOException;
import java.util.Map;

/**
 * 
 * 用户请求基类(登陆,注册,绑定),发往社交站点
 * 
 */
public abstract class UserRequest extends ServiceRequest {
	/**
	 * 渠道用户id
	 */
	public String partnerUID = null;
	/**
	 * 渠道token
	 */
	public String accessToken = null;
	/**
	 * 请求路径
	 */
	private final String path;

	protected UserRequest(String path) {
		this.path = path;
	}

	@Override
	protected String getURL() throws IOException {
		String site = TGSDKUtil.getTgSocialSite();
		// This is thrown at send time on the network thread, so the failure reaches the request's
		// listener.
		if (site == null) {
			throw new IOException("Social site is unknown");
		}
		Map<String, String> params = TGSDKUtil.appParams();
		params.put("udid", TGSDK.getInstance().udid);
		params.put("partner_uid", partnerUID);
		params.put("access_token", accessToken);
		return TGSDKUtil.url(site + path, params);
	}
}
