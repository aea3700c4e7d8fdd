/*
 * Serializable pair of payment result code and message; serialVersionUID is fixed so serialized
 * instances keep matching this class.
 */
package com.caltedex.utility;

import java.io.Serializable;

/**
 * 支付结果：作为 Serializable 附加在支付统计广播中传递
 */
public class ResultResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 支付结果码 */
	public int errCode;
	/** 支付结果信息 */
	public String message;

	public ResultResponse(int errCode, String message) {
		this.errCode = errCode;
		this.message = message;
	}
}
