/*
 * Shares one process-wide cached thread pool, which reuses idle threads and creates new ones when
 * none is free.
 */
package com.caltedex.utility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池：图片下载等耗时任务在这里执行
 */
public class ThreadPoolUtils {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	public static void execute(Runnable runnable) {
		EXECUTOR.execute(runnable);
	}
}
