/*
 * Receives the app's statistics broadcasts and hands each one, by action, to a BuyStatistics
 * upload on a new background thread, so the network call does not run in onReceive itself. Payment
 * broadcasts carry a "data" bundle with an order, an optional result and a step code. Tag
 * broadcasts carry a serialized tag, and start broadcasts carry nothing that is read here.
 */
package com.caltedex.gamelobby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.caltedex.utility.BuyStatistics;
import com.caltedex.utility.IOrder;
import com.caltedex.utility.ResultResponse;
import com.caltedex.utility.TagBuary;

/**
 * 
* ClassName: StatisticsBroadcastReciver 
* @Description: 统计广播接收器 
 */
public class StatisticsBroadcastReciver extends BroadcastReceiver {

	/**
	 * 支付（购买）统计广播，过滤用
	 */
	public final static String ACTION_NAME = "com.caltedex.BUY_STATISTICS";
	
	/**
	 * 标记统计广播，过滤用
	 */
	public final static String ACTION_TAG_NAME = "com.caltedex.TAG_STATISTICS";
	
	/**
	 * 启动统计 ，过滤用
	 */
	public final static String ACTION_START_NAME = "com.caltedex.START_STATISTICS";
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		// TextUtils.equals tolerates a null action, and an action that matches none of the three
		// constants does nothing.
		if (TextUtils.equals(action, ACTION_NAME)) {
			Bundle data = intent.getBundleExtra("data");
			sendInThread(context, (IOrder) data.getSerializable("order"),
					(ResultResponse) data.getSerializable("result"), data.getString("stepCode"));
		} else if(TextUtils.equals(action, ACTION_TAG_NAME)) {
			sendTagBuaryAsync((TagBuary) intent.getBundleExtra("data").getSerializable("tag"));
		} else if(TextUtils.equals(action, ACTION_START_NAME)) {
			sendStartBuaryAsync(context);
		}
	}
	
	private void sendInThread(final Context context,final IOrder order,final ResultResponse response,final String stepCode){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A missing "result" extra marks a request step, so it is reported without an
				// error code or message.
				if(response == null){
					BuyStatistics.sendRequestStatistics(order, stepCode);
				}else {
					BuyStatistics.sendRespStatistics(order,response,stepCode);
				}
			}
		}).start();
	}
	
	private void sendTagBuaryAsync(final TagBuary tag) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				BuyStatistics.sendTagStatistic(tag);
			}
		}).start();
	}

	private void sendStartBuaryAsync(final Context context) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				BuyStatistics.sendStartStatistic(context);
			}
		}).start();
	}
}
