package com.caltedex.update;

/**
 * @ClassName: ServiceHttpInterface
 * @Description: http请求结果回调
 * 
 */
public interface ServiceHttpInterface {
	/**
	 * 服务器返回结果
	 * 
	 * @param o 返回的数据，o[1] 为请求码
	 */
	void doHttpResponse(Object... o);
}
