/*
 * Common view of payment orders: each exposes its raw orderinfo string.
 */
package com.caltedex.utility;

import java.io.Serializable;

/**
 * 订单：作为 Serializable 附加在支付统计广播中传递
 */
public interface IOrder extends Serializable {

	String getOrderinfo();
}
