/*
 * Order holder whose only data is the server-issued orderinfo string.
 */
package com.caltedex.utility;

/**
 * 支付宝订单：服务器下发的订单信息
 */
public class AlipayOrder implements IOrder {

	public String orderinfo;

	@Override
	public String getOrderinfo() {
		return orderinfo;
	}
}
