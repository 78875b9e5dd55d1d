/*
 * Takes a phone number, checks it against the account-check endpoint, and moves on to
 * VerifyAndThirdLoginActivity with the number, mode and openid. The "type" extra picks the mode.
 * "0" is the forgot-password path, where the server flag decides whether to continue; any other
 * value is third-party login, which continues on any successful response. The titles are set once
 * in fzOnCreate from that mode.
 */
package com.cy.mmzl.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class PwdAndThirdLoginActivity extends MotherActivity {

	@ViewInject(id = R.id.title)
	private TextView mTitle;
	@ViewInject(id = R.id.item_title)
	private TextView mItemTitle;
	@ViewInject(id = R.id.edt_phone)
	private EditText mEdtPhone;
	@ViewInject(id = R.id.pwd_next1)
	private Button mPwdNext1;

	private MotherHttpReq mReq;
	private String TYPE;// 判断是忘记密码还是第三方登陆
	private String openID;

	@Override
	protected void fzOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_updatepwd_submit);
		mReq = new MotherHttpReq();
		TYPE = getIntent().getStringExtra("type");
		openID = getIntent().getStringExtra("openid");
		// The "type" extra must be present, since a null TYPE throws NullPointerException here and
		// again in the response handler.
		if (TYPE.equals("0")) {
			mTitle.setText(getString(R.string.pwd_find));
			mItemTitle.setText(getString(R.string.phone_back));
		} else {
			mTitle.setText(getString(R.string.login_third));
			mItemTitle.setText(getString(R.string.bind_phone));
		}
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initEvent() {

		// Both views route to onClick, which acts only on the next button; a tap on the phone
		// field falls through the switch.
		mEdtPhone.setOnClickListener(this);
		mPwdNext1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pwd_next1:
			pwdSubmit();
			break;
		}
	}

	private void pwdSubmit() {
		String userTel = mEdtPhone.getText().toString().trim();
		// Input is trimmed and then only its length is checked: empty shows one tip, and any
		// length other than 11, such as a 10-character entry, shows the other; the characters are
		// not checked to be digits.
		if (TextUtils.isEmpty(userTel)) {
			ViewUtils.shakeViewAndToast(this, mEdtPhone,
					getString(R.string.tips_inputphone));
		} else if (userTel.length() != 11) {
			ViewUtils.shakeViewAndToast(this, mEdtPhone,
					getString(R.string.tips_inputphone2));
		} else {
			checkBeforeRegister(userTel);
		}
	}

	private void checkBeforeRegister(final String userTel) {
		JSONParams params = new JSONParams();
		params.put("account", userTel);
		mReq.post(Config.ACCOUNTCHECK, params,
				new MotherCallBack<RegisterAndLogin>(this, true) {

					@Override
					public void onSuccess(FzHttpResponse<RegisterAndLogin> response) {
						super.onSuccess(response);
						if (TYPE.equals("0")) {// 忘记密码
							// Flag "9001" continues to verification and "9002" shows the
							// not-registered toast; any other flag leaves the user on this screen
							// with no message.
							if (response.getFlag().equals("9001")) {// 已注册
								Intent intent = new Intent(
										PwdAndThirdLoginActivity.this,
										VerifyAndThirdLoginActivity.class);
								intent.putExtra("tel", userTel);
								// The mode is sent under "Type" with a capital T, unlike the
								// "type" key this screen reads.
								intent.putExtra("Type", TYPE);
								intent.putExtra("openid", openID);
								startActivity(intent, false);
								finish();
							} else if (response.getFlag().equals("9002")) {// 未注册
								ToastUtils.showLongToast("该账号未注册");
							}
						} else {// 第三方登陆
							Intent intent = new Intent(
									PwdAndThirdLoginActivity.this,
									VerifyAndThirdLoginActivity.class);
							intent.putExtra("tel", userTel);
							intent.putExtra("Type", TYPE);
							intent.putExtra("openid", openID);
							startActivity(intent, false);
							finish();
						}
					}

				});
	}

}
