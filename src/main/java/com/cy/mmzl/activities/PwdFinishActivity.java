/*
 * Finishes a password flow chosen by the integer "type" extra. Mode 1 resets a forgotten password
 * for the account in the "phone" extra. Mode 2, the default, changes the password of the logged-in
 * session and shows a third field. fzOnCreate fixes the title, hints and endpoint for the mode;
 * pwdSubmit validates the fields and posts them. A "0" flag in the reply finishes the screen in
 * mode 1 or calls loginOut in mode 2, and any other type value leaves url null.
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
import com.cy.mmzl.ble.FzBleService;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.utils.Config;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.base.BaseActivity;
import com.fz.utils.ToastUtils;
import com.fz.utils.ViewUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PwdFinishActivity extends BaseActivity {

	@ViewInject(id = R.id.title)
	private TextView mTitle;
	@ViewInject(id = R.id.edt_new_pwd)
	private EditText mEdtNewPwd;
	@ViewInject(id = R.id.edt_new_pwd2)
	private EditText mEdtNewPwd2;
	@ViewInject(id = R.id.edt_new_pwd3)
	private EditText mEdtNewPwd3;
	@ViewInject(id = R.id.pwd_finish)
	private Button mPwdFinish;
	private MotherHttpReq mReq;
	/**
	 * Trimmed field text from the last submit. In mode 1, edt_pwd is the new password and edt_pwd2
	 * its repeat; in mode 2 they are the old and new passwords, and edt_pwd3 repeats the new one.
	 */
	private String edt_pwd, edt_pwd2, edt_pwd3;
	private String tel;
	private String url; // 网络请求地址
	private MyApplication application;

	private int TYPE;

	@Override
	protected void fzOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_updatepwd3);
		application = MyApplication.getInstance();
		tel = getIntent().getStringExtra("phone");
		TYPE = getIntent().getIntExtra("type", 2);
		switch (TYPE) {
		case 1:
			mTitle.setText(getString(R.string.title_findpwd));
			url = Config.FORGINPWD;
			mEdtNewPwd.setHint(getString(R.string.hint_pwd));
			mEdtNewPwd2.setHint(getString(R.string.hint_pwd2));
			break;
		case 2:
			mTitle.setText(getString(R.string.title_changepwd));
			url = Config.MODIFYPWD;
			mEdtNewPwd.setHint(getString(R.string.hint_oldpwd));
			mEdtNewPwd2.setHint(getString(R.string.hint_pwd));
			mEdtNewPwd3.setVisibility(View.VISIBLE);
			break;
		}
		mReq = new MotherHttpReq();
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initEvent() {
		mEdtNewPwd.setOnClickListener(this);
		mEdtNewPwd2.setOnClickListener(this);
		mPwdFinish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pwd_finish:
			pwdSubmit();
			break;
		}
	}

	private void pwdSubmit() {
		edt_pwd = mEdtNewPwd.getText().toString().trim();
		edt_pwd2 = mEdtNewPwd2.getText().toString().trim();
		if (TYPE == 2) {
			edt_pwd3 = mEdtNewPwd3.getText().toString().trim();
		}
		// Checks run in order and stop at the first failure: both first fields must have at least
		// six characters, the first must hold no Chinese, and in mode 1 the two must be equal, so
		// "abcdef" and "abcdeg" pass the length checks but fail on equality.
		if (edt_pwd.length() < 6) {
			ViewUtils.shakeViewAndToast(this, mEdtNewPwd, "密码长度小于6，请重新输入");
		} else if (edt_pwd2.length() < 6) {
			ViewUtils.shakeViewAndToast(this, mEdtNewPwd2, "密码长度小于6，请重新输入");
		} else if (isContainChinese(edt_pwd)) {
			ViewUtils.shakeViewAndToast(this, mEdtNewPwd, "密码不能包含中文");
		} else if (TYPE == 1 && !edt_pwd.equals(edt_pwd2)) {
			ToastUtils.showShortToast("密码不相同，请重新输入");
		} else {
			// Mode 2 adds three checks: the repeat must equal the new password, which also
			// guarantees it six or more characters; the new password must hold no Chinese; and it
			// must differ from the old one.
			if (TYPE == 2) {
				if (!edt_pwd2.equals(edt_pwd3)) {
					ToastUtils.showShortToast("两次新密码不相同，请重新输入");
					return;
				} else if (isContainChinese(edt_pwd2)) {
					ViewUtils
							.shakeViewAndToast(this, mEdtNewPwd2, "密码不能包含中文");
					return;
				} else if (edt_pwd.equals(edt_pwd2)) {
					ToastUtils.showShortToast("新旧密码不能相同");
					return;
				}
			}
			JSONParams params = new JSONParams();
			if (TYPE == 1) {
				params.put("verifycode", "VERIFY_CODE_PLACEHOLDER");
				params.put("account", tel);
			}
			if (TYPE == 2) {
				params.put("session", application.getCurrentSession());
				params.put("passwd", edt_pwd);
			}
			// The second field is the new password in both modes.
			params.put("passwd_new", edt_pwd2);

			mReq.post(url, params, new MotherCallBack<String>(this, true) {
				@Override
				public void onSuccess(FzHttpResponse<String> response) {
					super.onSuccess(response);
					try {
						JSONObject object = new JSONObject(
								response.getResponseString());
						// A "0" flag means success; otherwise a non-empty msg is shown, and a
						// reply missing either key throws JSONException, which is caught and only
						// printed.
						if (object.getString("flag").equals("0")) {
							if (TYPE == 1) {
								finish();
							} else if (TYPE == 2) {
								loginOut();// 退出登录
							}
						} else {
							String msg = object.getString("msg");
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showLongToast(msg);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}

			});
		}
	}

	/**
	 * Does not wait for the server: the request is only dispatched, and the local session,
	 * MainActivity and Bluetooth state are cleared at once before LoginActivity opens with type 1.
	 */
	protected void loginOut() {
		JSONParams params = new JSONParams();
		// Read here, before application.logout below, so the request carries the session being
		// ended.
		params.put("session", MyApplication.getInstance().getCurrentSession());
		new MotherHttpReq().post(Config.LOGINOUT, params,
				new MotherCallBack<String>(this, true) {
					@Override
					public void onSuccess(FzHttpResponse<String> response) {
						super.onSuccess(response);
						try {
							JSONObject object = new JSONObject(
									response.getResponseString());
							if (object.getString("flag").equals("0")) {}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
		application.logout();
		if (MainActivity.getInstance() != null)
            MainActivity.getInstance().finish();
		// 断开蓝牙设备
		try {
			// Failures while clearing the Bluetooth service are swallowed so that navigation to
			// the login screen still happens.
			if (FzBleService.getInstance() != null) {
				FzBleService.getInstance().clearAll();
			}
		} catch (Exception e) {
		}
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("type", 1);
		startActivity(intent, true);
		ToastUtils.showLongToast("密码已修改，请重新登录");
	}

	// 判断是否包含中文
	public static boolean isContainChinese(String str) {

		// The range is the CJK Unified Ideographs block, and find succeeds on any single such
		// character anywhere, so "abc中" returns true while "abc" returns false.
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(str);
		if (m.find()) {
			return true;
		}
		return false;
	}

}
