/*
 * An event carrying a payment's fields, all held as strings and null until set.
 */
package com.ixderia.sgsdk.tgsdklib.event;

/**
 * 支付事件
 */
public class PaymentEvent extends Event {
	public String paymentMethod = null;
	public String productId = null;
	public String paymentAmount = null;
	public String transactionId = null;
	public String goodsAmount = null;
	public String currency = null;
	public String quantity = null;
}
