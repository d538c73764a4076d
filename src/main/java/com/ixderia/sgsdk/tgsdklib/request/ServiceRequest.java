/*
 * Base for SDK requests. send() queues work on TGSDKUtil's single network thread, where the
 * subclass's getURL, the GET and the JSON parsing all run. The listener hears the outcome on that
 * same thread.
 */
package com.ixderia.sgsdk.tgsdklib.request;

import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;

import java.util.Map;

/**
 * 
 * 网络请求基类
 * 
 * send()在网络线程发出请求,结果交给listener
 * 
 */
public abstract class ServiceRequest {
	/**
	 * 请求结果监听
	 */
	public interface ResultListener {
		void onRequestSuccess(ServiceRequest request,
				Map<String, String> resultData);

		void onRequestFailure(ServiceRequest request, String error);
	}

	/**
	 * 结果监听
	 */
	public ResultListener listener = null;
	/**
	 * 调用者传入的来源对象
	 */
	public Object source = null;
	/**
	 * 服务器返回的数据
	 */
	protected Map<String, String> result = null;

	/**
	 * 请求地址
	 */
	protected abstract String getURL() throws Exception;

	/**
	 * 发送请求
	 */
	public void send() {
		final ServiceRequest request = this;
		TGSDKUtil.NETWORK.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// Any failure, including getURL throwing because a site is still unknown,
					// reaches onRequestFailure, and result then keeps its previous value.
					result = TGSDKUtil.toMap(TGSDKUtil.get(getURL()));
				} catch (Exception e) {
					listener.onRequestFailure(request, TGSDKUtil.errorText(e));
					return;
				}
				listener.onRequestSuccess(request, result);
			}
		});
	}
}
