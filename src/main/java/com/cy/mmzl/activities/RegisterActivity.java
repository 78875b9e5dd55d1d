/*
 * Runs sign-up as two server calls around an SMS check. The code button validates the number and
 * calls the account check; only a free number gets a code and starts the resend countdown. The
 * register button validates the form and submits the code to SMSSDK. The result comes back through
 * the SDK event handler into handler, which calls register on success. The steps share tel, the
 * number the code went to, and time, the countdown seconds.
 */
package com.cy.mmzl.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

/**
 * Registers a phone number: a free number (accountcheck 9002) gets an SMS code; the code is checked
 * by SMSSDK, then register {account, password} creates the account. The phone and password go back
 * to the login screen as "tel" and "pwd".
 */
public class RegisterActivity extends MotherActivity {
	@ViewInject(id = R.id.title)
	private TextView mTitle;
	@ViewInject(id = R.id.edt_phone)
	private EditText mPhone;
	@ViewInject(id = R.id.pwd_verify)
	private EditText mVerify;
	@ViewInject(id = R.id.pwd_verify2)
	private TextView mGetVerify;
	@ViewInject(id = R.id.edt_new_pwd)
	private EditText mPwd;
	@ViewInject(id = R.id.register)
	private Button mRegister;
	@ViewInject(id = R.id.register_agreement)
	private TextView mAgreement;

	private MotherHttpReq mReq;
	/** The number the code was sent to. */
	private String tel;
	/**
	 * Seconds left before a new code may be requested. It is reset to 60 on each accepted request.
	 */
	private int time = 60;

	@Override
	protected void fzOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register);
		mTitle.setText("注册");
		mReq = new MotherHttpReq();
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		// The SDK callback only packs event, result and data into a Message. All UI work then runs
		// in handleMessage on the main thread, where handler was created.
		SMSSDK.registerEventHandler(new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void initEvent() {
		mGetVerify.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mAgreement.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pwd_verify2:
			checkAccount();
			break;
		case R.id.register:
			submit();
			break;
		case R.id.register_agreement:
			startActivity(UserAgreementActivity.class, false);
			break;
		default:
			break;
		}
	}

	/** Asks for a code once the number is known to be free. */
	private void checkAccount() {
		final String phone = mPhone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ViewUtils.shakeViewAndToast(this, mPhone, getString(R.string.tips_inputphone));
			return;
		}
		// Only the length is checked, so any 11 characters pass.
		if (phone.length() != 11) {
			ViewUtils.shakeViewAndToast(this, mPhone, getString(R.string.tips_inputphone2));
			return;
		}
		JSONParams params = new JSONParams();
		params.put("account", phone);
		mReq.post(Config.ACCOUNTCHECK, params, new MotherCallBack<RegisterAndLogin>(this, true) {
			@Override
			public void onSuccess(FzHttpResponse<RegisterAndLogin> response) {
				super.onSuccess(response);
				if (response.getFlag().equals("9001")) {
					ToastUtils.showLongToast("该账号已注册");
				} else if (response.getFlag().equals("9002")) {
					// tel is set only for a free number. submit later requires the phone field to
					// still match it.
					tel = phone;
					SMSSDK.getVerificationCode("86", tel);
					mGetVerify.setEnabled(false);
					time = 60;
					// Removing a pending tick first stops a repeated request from running two
					// countdowns that would each decrement time.
					countdown.removeCallbacks(runnable);
					countdown.post(runnable);
				}
			}
		});
	}

	private final Handler countdown = new Handler();

	private final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Trace from 60: the first run shows 59 at once, then one tick follows each second.
			// When time drops to 1 the button is enabled again, so it stays disabled for about 58
			// seconds.
			time--;
			if (time > 1) {
				mGetVerify.setText("再次获取(" + time + ")");
				countdown.postDelayed(this, 1000);
			} else {
				mGetVerify.setEnabled(true);
				mGetVerify.setText("获取验证码");
			}
		}
	};

	private void submit() {
		String code = mVerify.getText().toString().trim();
		String pwd = mPwd.getText().toString().trim();
		// Editing the number after asking for a code forces a new request, because the code
		// belongs to tel.
		if (TextUtils.isEmpty(tel) || !tel.equals(mPhone.getText().toString().trim())) {
			ViewUtils.shakeViewAndToast(this, mGetVerify, "请先获取验证码");
		} else if (TextUtils.isEmpty(code)) {
			ViewUtils.shakeViewAndToast(this, mVerify, getString(R.string.tips_inputverify));
		} else if (TextUtils.isEmpty(pwd)) {
			ViewUtils.shakeViewAndToast(this, mPwd, getString(R.string.tips_inputpsw));
		} else if (pwd.length() < 6) {
			ViewUtils.shakeViewAndToast(this, mPwd, "密码长度小于6，请重新输入");
		} else if (pwd.matches(".*[\\u4e00-\\u9fa5].*")) {
			ViewUtils.shakeViewAndToast(this, mPwd, "密码不能包含中文");
		} else {
			// Nothing goes to the server here. register runs only when the SDK reports a
			// successful check to handler.
			SMSSDK.submitVerificationCode("86", tel, code);
		}
	}

	/** SMSSDK results: a checked code (event 3) registers; any error means a wrong code. */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A failure of any SDK event, the code request included, shows the wrong-code toast.
			// Successful events other than 3 are ignored.
			if (msg.arg2 == -1) {
				if (msg.arg1 == 3) {
					register();
				}
			} else {
				ToastUtils.showLongToast(getString(R.string.error_inputverify));
			}
		}
	};

	private void register() {
		// The password is read again when the check succeeds, so the field's value at that moment
		// is what gets registered.
		final String pwd = mPwd.getText().toString().trim();
		JSONParams params = new JSONParams();
		params.put("account", tel);
		params.put("password", pwd);
		mReq.post(Config.REGISTER, params, new MotherCallBack<RegisterAndLogin>(this, true) {
			@Override
			public void onSuccess(FzHttpResponse<RegisterAndLogin> response) {
				super.onSuccess(response);
				if (response.getFlag().equals("0")) {
					ToastUtils.showLongToast("注册成功");
					Intent intent = new Intent();
					intent.putExtra("tel", tel);
					intent.putExtra("pwd", pwd);
					setResult(RESULT_OK, intent);
					finish();
				} else if (!response.getFlag().equals("1") && !TextUtils.isEmpty(response.getMsg())) {
					ToastUtils.showLongToast(response.getMsg());
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so it cannot update views after destroy, and drops the SDK event
		// handlers.
		countdown.removeCallbacks(runnable);
		SMSSDK.unregisterAllEventHandler();
	}
}
