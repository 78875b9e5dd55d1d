/*
 * Receives JPush broadcasts and routes each one by its action. Registration ids, rich-push
 * callbacks and connection changes are only logged. Custom messages, arriving notifications and
 * opened notifications go to one of two handlers. Both handlers parse the notification's extra
 * JSON, read push_event and the push_data object, and branch on the event code. An arriving
 * notification can raise alarm screens, sync alarms or announce a new main-contact role, while a
 * custom message or an opened notification opens a detail or confirm screen.
 */
package com.cy.mmzl.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.cy.mmzl.activities.AddConfirmActivity;
import com.cy.mmzl.activities.MyApplication;
import com.cy.mmzl.activities.TestDetailActivity;
import com.cy.mmzl.activities.VeroAlarmActivity;
import com.cy.mmzl.activities.VeroDetailActivity;
import com.cy.mmzl.bean.BabyInfo;
import com.cy.mmzl.db.AlarmDBHelper;
import com.cy.mmzl.db.BleDeviceDataManager;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.utils.Config;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	/**
	 * Rebuilt at the start of every onReceive call; getData posts through it, so it has no request
	 * object until onReceive has run once.
	 */
	private MotherHttpReq mReq;

	@Override
	public void onReceive(Context context, Intent intent) {
		mReq = new MotherHttpReq();
		Bundle bundle = intent.getExtras();
		Log.d(TAG,
				"[MyReceiver] onReceive - " + intent.getAction()
						+ ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG,
					"[MyReceiver] 接收到推送下来的自定义消息: "
							+ bundle.getString(JPushInterface.EXTRA_MESSAGE));

			processCustomMessage(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			// The notification id is only logged; the default handler works from the bundle extras
			// alone.
			int notifactionId = bundle
					.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			String message = bundle.getString(JPushInterface.EXTRA_ALERT);
			String title = bundle.getString(JPushInterface.EXTRA_TITLE);

			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
			//默认通知类型
			processCustomMessageByDefault(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

			// Opening a notification takes the same path as a custom message, so both lead to
			// detail screens rather than alarm screens.
			processCustomMessage(context, bundle);

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			Log.d(TAG,
					"[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
							+ bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
    		boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
    		Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
    	} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Reads each key with the getter that matches its stored type: the notification id as an
		// int, the connection flag as a boolean, and every other key as a string.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	// 普通通知：按 push_event 弹出提醒、同步闹钟或提示主要联系人变更
	private void processCustomMessageByDefault(Context context, Bundle bundle) {


		String NotificationText = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String notificationExtras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		String notificationContent = bundle.getString(JPushInterface.EXTRA_ALERT);

		// Without extras nothing happens. A missing push_event or push_data throws JSONException,
		// which is caught below, so the notification is silently dropped. Missing fields inside
		// push_data become empty strings through optString.
		if(!TextUtils.isEmpty(notificationExtras)) {
			try {
				JSONObject jsonObject = new JSONObject(notificationExtras);
				String push_event = jsonObject.getString("push_event");
				JSONObject jsonObject1 = jsonObject.getJSONObject("push_data");
				String babyid = jsonObject1.optString("babyid");

				switch (push_event) {
				// Events 1 to 3 need no action when the notification arrives.
				case "1": {
					break;
				}
				case "2": {
					break;
				}
				case "3": {
					break;
				}
				case "4": {
					String vaccine_id = jsonObject1.optString("vaccine_id");

					// For example, push_event "4" with push_data {"babyid":"b1","vaccine_id":"v2"}
					// starts VeroAlarmActivity with vaccine_id v2, babyid b1, isAlarm true, type 0
					// and the notification's alert text.
					Intent veroAlarmActivity = new Intent(context, VeroAlarmActivity.class);
					veroAlarmActivity.putExtra("vaccine_id", vaccine_id);
					veroAlarmActivity.putExtra("babyid", babyid);
					veroAlarmActivity.putExtra("isAlarm", true);
					veroAlarmActivity.putExtra("alert", notificationContent);
					veroAlarmActivity.putExtra("type", 0);
					// The receiver's context is not an Activity, so starting an activity from it
					// needs a new task.
					veroAlarmActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(veroAlarmActivity);
					break;
				}
				case "5": {
					String check_id = jsonObject1.optString("check_id");

					// Uses the same alarm screen as event 4, but with type 1 and check_id in place
					// of type 0 and vaccine_id.
					Intent testAlarmActivity = new Intent(context, VeroAlarmActivity.class);
					testAlarmActivity.putExtra("check_id", check_id);
					testAlarmActivity.putExtra("type", 1);
                    testAlarmActivity.putExtra("alert", notificationContent);
					testAlarmActivity.putExtra("babyid", babyid);
					testAlarmActivity.putExtra("isAlarm", true);
					testAlarmActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(testAlarmActivity);
					break;
				}
				// syncAlarms runs on its own thread because onReceive runs on the main thread.
				// Events 6 and 7 are handled the same way.
				case "6": {
					//异步执行同步闹钟
					new Thread() {
						@Override
						public void run() {
							//开启子线程执行同步本地闹钟至数据库
							new AlarmDBHelper(MyApplication.getInstance())
									.syncAlarms();
						}
					}.start();

					break;
				}
				case "7": {
					//异步执行同步闹钟
					new Thread() {
						@Override
						public void run() {
							//开启子线程执行同步本地闹钟至数据库
							new AlarmDBHelper(MyApplication.getInstance())
									.syncAlarms();
						}
					}.start();

					break;
				}
				case "9":
					// Acts only when account_main equals the signed-in mobile number. The contact
					// flag is set to "1" only if the pushed baby is also the current baby.
					String account = jsonObject1.optString("account_main");
					if (account.equals(MyApplication.getInstance()
							.getCurrentMobile())) {
                        if(babyid.equals(MyApplication.getInstance().getCurrentBabyID())){
                            MyApplication.getInstance().setCurrentBabyContact("1");
                        }
						// A local request object, separate from the mReq field, fetches the baby
						// so that its name can appear in the toast.
						MotherHttpReq mReq = new MotherHttpReq();
						JSONParams params2 = new JSONParams(true);
						params2.put("babyid", babyid);
						mReq.post(Config.GETBABY, params2,
								new MotherCallBack<BabyInfo>(MyApplication.getInstance()) {

									@Override
									public void onSuccess(FzHttpResponse<BabyInfo> response) {
										// The toast shows only when the flag is "0"; failures are
										// ignored.
										if (response.getFlag().equals("0")) {
											BabyInfo baby = response.getData();
											ToastUtils.showLongToast("您已成为" + baby.getName()+ "的主要联系人");
										}
									}

									@Override
									public void onFailure(Throwable t, int errorNo, String strMsg) {
									}
								});
					}
				default:
					break;
				}
			} catch (JSONException e) {
			}
		}
	}

	// 自定义消息或点击通知：按 push_event 打开对应页面
	private void processCustomMessage(Context context, Bundle bundle) {
		// Parses the extras the same way as the default handler, with the same silent drop on a
		// missing push_event or push_data.
		String NotificationText = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String notificationExtras = bundle.getString(JPushInterface.EXTRA_EXTRA);

		if(!TextUtils.isEmpty(notificationExtras)) {
			try {
				JSONObject jsonObject = new JSONObject(notificationExtras);
				String push_event = jsonObject.getString("push_event");
				JSONObject jsonObject1 = jsonObject.getJSONObject("push_data");
				String babyid = jsonObject1.optString("babyid");
				switch (push_event) {
				case "1": {
					break;
				}
				case "2": {

					String account = jsonObject1.optString("account");
					String content = jsonObject1.optString("content");

					// Event 2 opens the confirm screen with the requesting account, the baby id
					// and the message content.
					Intent applyMateActivity = new Intent(context,AddConfirmActivity.class);
					applyMateActivity.putExtra("account", account);
					applyMateActivity.putExtra("babyid", babyid);
					applyMateActivity.putExtra("content", content);
					applyMateActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(applyMateActivity);

					break;
				}
				case "3": {
					String account = jsonObject1.optString("account");
					break;
				}
				case "4": {
					String vaccine_id = jsonObject1.optString("vaccine_id");

					// Unlike the alarm path, the detail screens get no type or alert extra, only
					// the id, babyid and isAlarm true.
					Intent veroDetailActivity = new Intent(context,VeroDetailActivity.class);
					veroDetailActivity.putExtra("vaccine_id", vaccine_id);
					veroDetailActivity.putExtra("babyid", babyid);
					veroDetailActivity.putExtra("isAlarm", true);
					veroDetailActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(veroDetailActivity);
					break;
				}
				case "5": {
					String check_id = jsonObject1.optString("check_id");

					Intent testDetailActivity = new Intent(context,TestDetailActivity.class);
					testDetailActivity.putExtra("check_id", check_id);
					testDetailActivity.putExtra("babyid", babyid);
					testDetailActivity.putExtra("isAlarm", true);
					testDetailActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(testDetailActivity);
					break;
				}
				case "6": {
					break;
				}
				case "7": {
					break;
				}
				case "8": {
					break;
				}
				case "9":
					break;
				default:
					break;
				}
			} catch (JSONException e) {

			}
		}

	}

	/**
	 * Posts GETBABY with the current session and the given baby id through the mReq field, so
	 * onReceive must have set that field first. When the flag is "0", it passes the id and the
	 * returned baby name to BleDeviceDataManager.notifyPee.
	 */
	private void getData(String babyId) {
		JSONParams params = new JSONParams();
		params.put("session", MyApplication.getInstance().getCurrentSession());
		params.put("babyid", babyId);
		// A final copy lets the anonymous callback read the baby id.
		final String id = babyId;
		mReq.post(Config.GETBABY, params,new MotherCallBack<BabyInfo>(MyApplication.getInstance(), true) {

			@Override
			public void onSuccess(FzHttpResponse<BabyInfo> response) {
				// The super calls keep the base callback's own handling before the extra work
				// here.
				super.onSuccess(response);
				if (response.getFlag().equals("0")) {
					BabyInfo babyInfo = response.getData();
					BleDeviceDataManager.getInstance().notifyPee(id,babyInfo.getName());
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo,
								  String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
