/*
 * Handles JPush broadcasts for the service app, reacting mostly to custom messages whose text
 * names an order event and whose extras carry a JSON payload. New pending orders go to the local
 * order table and bump an unread counter, a service start stores a start time, and a completion
 * either alerts the running timer screen or records the state for later. Other screens learn of
 * changes through app broadcasts: refreshList, refreshOrderNotice, confirmStart and confirmFinish.
 * Notification taps open the main screen, and other actions are only logged.
 */
package com.zenrania.qyservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zenrania.qyservice.activity.MainActivity;
import com.zenrania.qyservice.activity.order.ServerTimerAty;
import com.zenrania.qyservice.activity.order.UngetAty;
import com.zenrania.qyservice.bean.StartTimeBean;
import com.zenrania.qyservice.bean.order.OrderStateBean;
import com.zenrania.qyservice.bean.order.UngetOrderBean;
import com.zenrania.qyservice.db.OrderStateDao;
import com.zenrania.qyservice.db.OrderStateDaoImpl;
import com.zenrania.qyservice.db.StarttimeDao;
import com.zenrania.qyservice.db.StarttimeDaoImpl;
import com.zenrania.qyservice.db.UngetDao;
import com.zenrania.qyservice.db.UngetDaoImpl;
import com.zenrania.qyservice.util.ActivityUtils;
import com.zenrania.qyservice.util.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyJpushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	/**
	 * Both DAOs are created afresh inside onReceive for the message that needs them; the fields
	 * keep no data between broadcasts.
	 */
	private UngetDao ungetDao;
	private StarttimeDao starttimeDao;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// The push registration id is saved in the "context" preferences under
			// "registrationId" for later use.
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.i("xxx", "regId:" + regId);
			SharedPreferences userPrefer = context.getSharedPreferences(
					"context", context.MODE_PRIVATE);
			userPrefer.edit().putString("registrationId", regId).commit();
		} else if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent
				.getAction())) {
			Log.i(TAG, "Jpush注册成功");

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {// 自定义类型

			String action = bundle.getString(JPushInterface.EXTRA_MESSAGE);

			// The message text picks the event; each case reads its own fields from the
			// EXTRA_EXTRA JSON.
			switch (action) {
			case "pendingAccept":
				UngetOrderBean ungetOrderBean = JsonUtils.getResponseObject(
						bundle.getString(JPushInterface.EXTRA_EXTRA),
						UngetOrderBean.class);
				// Only orders with a non-empty sn are stored, counted and announced; anything else
				// is ignored.
				if (ungetOrderBean != null && ungetOrderBean.getSn() != null
						&& !ungetOrderBean.getSn().equals("")) {
					ungetDao = new UngetDaoImpl(context);
					ungetDao.insert(ungetOrderBean);
					boolean isapplicationRunning = ActivityUtils
							.isApplicationRunning(context, context
									.getPackageName());
					// Whether or not the app is running, the order is already stored and is still
					// counted below; only the on-screen feedback depends on this check.
					if (isapplicationRunning) {
						boolean isUngetRunning = ActivityUtils
								.isClsRunning(context, UngetAty.class
										.getName());
						if (isUngetRunning) {
							Intent intent2 = new Intent();
							// When the pending-order list screen is running, it gets a broadcast
							// instead of a toast so it can reload from the table.
							intent2.setAction("refreshList");
							context.sendBroadcast(intent2);
						} else {
							SharedPreferences userPrefer = context
									.getSharedPreferences("user",
											context.MODE_PRIVATE);
							String userkey = userPrefer.getString("userkey",
									"");
							// The toast shows only when a non-empty userkey is stored in the
							// "user" preferences.
							if (!userkey.equals("")) {
								Toast.makeText(context, "有待抢订单，请查看",
										Toast.LENGTH_SHORT).show();
							}

						}
					} 
					SharedPreferences messagePrefer = context.getSharedPreferences("message",Context.MODE_PRIVATE);
					 // Unread order counter, for example 2 becomes 3, then refreshOrderNotice lets
					 // listeners show the new count.
					 int ordercount = messagePrefer.getInt("ordercount", 0);
					messagePrefer.edit().putInt("ordercount", ++ordercount).commit();
					Intent orderNotice= new Intent();
					orderNotice.setAction("refreshOrderNotice");
					context.sendBroadcast(orderNotice);
				}
				break;
			case "pendingStartService":
				Toast.makeText(context, "恭喜，订单成功，请联系用户",
						Toast.LENGTH_SHORT).show();
				break;
			case "serviceStarted":
				try {
					JSONObject jsonObject = new JSONObject(
							bundle.getString(JPushInterface.EXTRA_EXTRA));
					// JSONObject.getString throws JSONException when the key is missing, which
					// jumps to the catch and skips storing.
					String starttime = jsonObject.getString("confirmTime");
					// The result is discarded; the call only makes a payload without sn fail with
					// JSONException before anything is stored.
					jsonObject.getString("sn");
					if (starttime != null && !starttime.equals("")) {
						starttimeDao = new StarttimeDaoImpl(context);
						StartTimeBean startTimeBean = JsonUtils
								.getResponseObject(
										bundle.getString(JPushInterface.EXTRA_EXTRA),
										StartTimeBean.class);
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						// The confirmTime from the payload is replaced with the device's current
						// time in yyyy-MM-dd HH:mm:ss form before it is stored.
						String date = simpleDateFormat.format(new Date());
						startTimeBean.setConfirmTime(date);
						starttimeDao.insert(startTimeBean);
						Intent intent3 = new Intent();
						intent3.setAction("confirmStart");
						context.sendBroadcast(intent3);
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case "completed":
				// Completion is handled in one of two ways depending on whether the service timer
				// screen is running right now.
				boolean isServerTimer = ActivityUtils.isClsRunning(context, ServerTimerAty.class.getName());
				if(isServerTimer){
					try {
						JSONObject jsonObject = new JSONObject(
								bundle.getString(JPushInterface.EXTRA_EXTRA));
						String completeTime = jsonObject
								.getString("completeTime");
						if (completeTime != null && !completeTime.equals("")) {

							
							// The running timer screen is told through confirmFinish, and nothing
							// is written to the database on this path.
							Intent intent4 = new Intent();
							intent4.setAction("confirmFinish");
							context.sendBroadcast(intent4);
							Toast.makeText(context, "用户结束服务，请进入计时界面确认",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else{
					try {
						JSONObject jsonObject = new JSONObject(
								bundle.getString(JPushInterface.EXTRA_EXTRA));
							
						String sn = jsonObject.getString("sn");
						// With no timer screen open, the order's state is set to confirmFinish in
						// the order state table so the screen can find it later.
						OrderStateDao orderStateDao = new OrderStateDaoImpl(context);
						OrderStateBean orderStateBean = orderStateDao.findBySn(sn);
						orderStateBean.setState("confirmFinish");
						orderStateDao.update(orderStateBean);
						Toast.makeText(context, "用户结束服务，请进入计时界面确认",
								Toast.LENGTH_SHORT).show();
					}catch(Exception e){
						e.printStackTrace();
					}
					
					
				}
				break;

			default:
				break;
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Log.i(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle
					.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.i(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
			Log.i(TAG,
					"通知的内容： " + bundle.getString(JPushInterface.EXTRA_ALERT));
			Log.i(TAG, "通知的标题： "
					+ bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Log.i(TAG, "[MyReceiver] 用户点击打开了通知");
			// The notification extras are passed on to the main screen.
			Intent i = new Intent(context, MainActivity.class);
			i.putExtras(bundle);
			// NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP removes
			// screens above an existing MainActivity.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			Log.i(TAG,
					"[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
							+ bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
			// When the extra is absent, the state is read as disconnected.
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction()
					+ " connected state change to " + connected);
		} else {
			Log.i(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Parses a pending order from JSON and stores it, returning at once on null or empty input and
	 * logging, rather than throwing, when parsing or inserting fails.
	 */
	private void insertOrder(UngetDao ungetDao, String json) {
		if (json == null || json.equals("")) {
			return;
		}
		try {
			UngetOrderBean ungetOrderBean = JsonUtils.getResponseObject(json,
					UngetOrderBean.class);
			ungetDao.insert(ungetOrderBean);
		} catch (Exception e) {
			Log.i("xxx", "json转换异常，推送过来的字符无法转换");
		}
	}

}
