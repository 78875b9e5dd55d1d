/*
 * Handles SMS code verification for two flows chosen by the "Type" extra: "0" is password
 * recovery, and any other value finishes a third-party login by registering the phone. A code is
 * requested on entry, and a countdown keeps the resend button off for about a minute. SMS SDK
 * results are repackaged as Messages for handler. A successful code submission opens the
 * password-finish screen for "0"; otherwise it calls getOtherRegister, which stores the returned
 * session and opens the main screen. onDestroy stops the countdown and unregisters the SDK
 * handlers.
 */
package com.cy.mmzl.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.cy.mmzl.R;
import com.cy.mmzl.bean.RegisterAndLogin;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.utils.Config;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.utils.ToastUtils;
import com.fz.utils.ViewUtils;

public class VerifyAndThirdLoginActivity extends MotherActivity {
	@ViewInject(id = R.id.title)
	private TextView mTitle;
	@ViewInject(id = R.id.user_tel)
	private TextView mUserTel;
	@ViewInject(id = R.id.pwd_verify)
	private EditText mVerify;
	@ViewInject(id = R.id.pwd_verify2)
	private TextView mGetVerify;
	@ViewInject(id = R.id.pwd_next2)
	private Button mPwdNext2;
	private String tel;
	private String type;
	private MotherHttpReq mReq;
	private MyApplication myApplication;
	private String openid;
	
	/**
	 * Seconds left before resend is allowed. The runnable decrements first, so the label shows 59
	 * down to 2, and the button comes back on the tick that reaches 1, after which this is reset
	 * to 60.
	 */
	private int time = 60;

	@Override
	protected void fzOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_updatepwd2);
		tel = getIntent().getStringExtra("tel");
		type = getIntent().getStringExtra("Type");
		openid= getIntent().getStringExtra("openid");
		mUserTel.setText(tel);
		// The "Type" extra is required; if it is absent this call throws.
		if(type.equals("0")){
			mTitle.setText(R.string.title_findpwd);
		}
		else {
			mTitle.setText(R.string.login_third);
		}
		myApplication=MyApplication.getInstance();
		mReq=new MotherHttpReq();
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		// Copies event, result and data into a Message so the handling happens in handler, which
		// was created with the activity.
		EventHandler eh = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};
		SMSSDK.registerEventHandler(eh);
		// The button starts disabled because a code is requested on entry, and the first tick is
		// scheduled one second out.
		mGetVerify.setEnabled(false);
		handler2.postDelayed(runnable, 1000);// 每隔1s执行

	}

	@Override
	protected void initView() {
		SMSSDK.getVerificationCode("86", tel);
	}

	@Override
	protected void initEvent() {
		mPwdNext2.setOnClickListener(this);
		mGetVerify.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pwd_next2:
			ToNewPwd();
			break;
		case R.id.pwd_verify2:
			// Clears any pending tick so only one countdown chain runs. The button is enabled only
			// after time was reset to 60, so each restart counts down fully.
			handler2.removeCallbacksAndMessages(null);
			mGetVerify.setEnabled(false);
			// 验证码
			SMSSDK.getVerificationCode("86", tel);
			handler2.postDelayed(runnable, 1000);// 每隔1s执行
			break;
		default:
			break;
		}
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// handler自带方法实现定时器
			time--;
			if (time > 1) {
				handler2.postDelayed(this, 1000);
				mGetVerify.setText("再次获取(" + time + ")");
			} else {
				mGetVerify.setEnabled(true);
				mGetVerify.setText("获取验证码");
				time = 60;
			}
		}
	};

	/**
	 * Serves only as the queue for the countdown runnable; it handles no messages itself.
	 */
	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	/**
	 * 验证回调
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			Log.e("event", "event=" + event);

			// Only a completed code submission acts; other completed events, such as a code being
			// sent, are ignored. Any non-complete result is taken as an input error, with data
			// cast to Throwable.
			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
					if(type.equals("0")){
						Intent intent = new Intent(VerifyAndThirdLoginActivity.this,
								PwdFinishActivity.class);
						intent.putExtra("type", 1);
						intent.putExtra("phone", tel);
						startActivity(intent,false);
						finish();
					}
					else {
						getOtherRegister();
					}
				}
			} else {
				((Throwable) data).printStackTrace();
				ToastUtils.showLongToast(getString(R.string.error_inputverify));
			}
		};
	};

	/**
	 *第三方登录处理
	 */
	public void getOtherRegister() {
		JSONParams params = new JSONParams();
		if (type.equals("1")) {
			params.put("account_type", "qq");
		}
		if (type.equals("2")) {
			params.put("account_type", "wb");
		}
		if (type.equals("3")) {
			params.put("account_type", "wx");
		}
		params.put("account_3rd", openid);
		params.put("account", tel);
        Log.i("params", ""+params);
		mReq.post(Config.REGISTER3RD, params,
				new MotherCallBack<RegisterAndLogin>(this) {

					@Override
					public void onSuccess(
							FzHttpResponse<RegisterAndLogin> response) {
						super.onSuccess(response);
						if (response.getFlag().equals("0")) {
							RegisterAndLogin data=response.getData();
							myApplication.setCurrentSession(data.getSession());
							myApplication.setCurrentMobile(data.getAccount());
							myApplication.setCurrentUserID(data.getAccount());
							startActivity(MainActivity.class,true);
							finish();
							ToastUtils.showLongToast("注册成功");
						}else {
							String msg = response.getMsg();
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showLongToast(msg);
							}
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						ToastUtils.showShortToast("登录失败");
					}
				});
	}
	
	/**
	 * 提交验证码
	 */
	private void ToNewPwd() {
		String mCode = mVerify.getText().toString().trim();
		if (TextUtils.isEmpty(mCode)) {
			ViewUtils.shakeViewAndToast(this, mVerify,
					getString(R.string.tips_inputverify));
		} else {
			SMSSDK.submitVerificationCode("86", tel, mCode);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending countdown ticks so the runnable can't touch views after destruction; the
		// SDK handlers are dropped as well.
		handler2.removeCallbacksAndMessages(null);
		SMSSDK.unregisterAllEventHandler();

	}

}
