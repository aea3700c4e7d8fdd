/*
 * Mutable holder: orderinfo keeps the raw server text and the other public fields hold parameters
 * filled in from it.
 */
package com.caltedex.utility;

/**
 * 微信支付订单：服务器下发的订单 json 及 WXPay 从中取出的支付参数
 */
public class WeChatOrder implements IOrder {

	public String orderinfo;
	public String appid;
	public String partnerid;
	public String prepayId;
	public String noncestr;
	public String timestamp;
	public String sign;

	@Override
	public String getOrderinfo() {
		return orderinfo;
	}
}
