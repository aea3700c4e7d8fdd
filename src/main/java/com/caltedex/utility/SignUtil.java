/*
 * Delegates md5 hashing to BackService.md5 so both callers share one implementation.
 */
package com.caltedex.utility;

import com.caltedex.gamelobby.BackService;

/**
 * 签名工具
 */
public class SignUtil {

	/**
	 * 32 位小写 md5，与 BackService 上传日志的签名同一算法
	 */
	public static String md5(String str) {
		return BackService.md5(str);
	}
}
