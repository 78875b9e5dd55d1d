/*
 * Signs the user in by one of four paths: an 11-character account with a password posted to
 * Config.LOGIN, or a QQ, Weibo or WeChat authorization whose third-party id getOtherLogin posts to
 * Config.LOGINTHIRD. The third-party paths chain callbacks. QQ's BaseUiListener and WeChat's
 * weiXinCallBack fetch a nickname through getUserInfo first, while Weibo's AuthListener goes
 * straight to getOtherLogin with the uid. The shared fields openId, token, nickneme and loginType
 * are written by those callbacks before the server call reads loginType. On flag "0" both server
 * paths store the session in MyApplication and open MainActivity.
 */
package com.cy.mmzl.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.mmzl.R;
import com.cy.mmzl.bean.RegisterAndLogin;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.utils.Config;
import com.cy.mmzl.wxapi.AccessTokenKeeper;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.baseview.FzButton;
import com.fz.listener.SimpleCallBack;
import com.fz.utils.ToastUtils;
import com.fz.utils.ViewUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends MotherActivity {

	@ViewInject(id = R.id.title_back)
	private TextView mBack;
	@ViewInject(id = R.id.title)
	private TextView mTitle;
	@ViewInject(click = "onClick", id = R.id.pic_qq)
	private ImageView mLoginQq; // QQ登录
	@ViewInject(click = "onClick", id = R.id.login_weibo)
	private ImageView mLoginWeibo; // 微博登录
	@ViewInject(click = "onClick", id = R.id.login_weixin)
	private ImageView mLoginWeixin; // 微信登录

	@ViewInject(click = "onClick", id = R.id.login_forgetpsw)
	private TextView mLoginForgetpsw;// 忘记密码
	@ViewInject(id = R.id.login_account)
	private EditText mLoginAccount; // 登录账户
	@ViewInject(id = R.id.login_psw)
	private EditText mLoginPsw;// 登录密码
	@ViewInject(click = "onClick", id = R.id.login)
	private FzButton mLogin;

	@ViewInject(click = "onClick", id = R.id.register)
	private FzButton mRegister; // 注册

	/**
	 * One request object serves the password login, both WeChat HTTP calls and getOtherLogin.
	 */
	private MotherHttpReq mReq;// 登录网络请求
	private MyApplication myApplication;
	/**
	 * Set in fzOnCreate and cleared in onDestroy; onStart also passes it as the context for the
	 * WeChat API.
	 */
	public static LoginActivity instance;
	private int TYPE;

	private Oauth2AccessToken mAccessToken;// SinaWeiBo需要的token

	private SsoHandler mSsoHandler;

	/**
	 * Weixin
	 */
	private IWXAPI mWxapi;
	private WeiboAuth mWeiboAuth;

	/**
	 * 腾讯QQ登录
	 */
	public static QQAuth mQQAuth;
	private Tencent mTencent;
	public static String mAppid;
	private UserInfo mInfo;

	private final String APP_ID = "YOUR_QQ_APP_ID";

	@Override
	protected void fzOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		mTitle.setText(getTitle());
		mReq = new MotherHttpReq();
		myApplication = MyApplication.getInstance();
		instance = this;
		mBack.setVisibility(View.GONE);
		// Falls back to 0 when the launching Intent has no "type" extra.
		TYPE = getIntent().getIntExtra("type", 0);

	}

	@Override
	protected void initEvent() {

	}

	@Override
	protected void initView() {
		super.initView();
		mLogin.setRadius(20);
		mRegister.setRadius(20);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_forgetpsw:// 忘记密码
			Intent intent = new Intent(this, PwdAndThirdLoginActivity.class);
			// Type "0" marks the password-reset case, next to "1", "2" and "3" that getOtherLogin
			// sends for QQ, Weibo and WeChat.
			intent.putExtra("type", "0");
			intent.putExtra("openid", "123");
			startActivity(intent, false);
			break;
		case R.id.login:// 登录验证
			Login();
			break;
		case R.id.register:// 注册页面跳转
			Intent intent2 = new Intent(this, RegisterActivity.class);
			// Request code 1 is matched in onActivityResult to prefill the returned credentials.
			startActivityForResult(intent2, 1);
			break;
		case R.id.pic_qq:// QQ登录
			// The "all" scope result arrives in BaseUiListener.onComplete, which continues with
			// doComplete.
			mQQAuth.login(this, "all", new BaseUiListener());
			break;
		case R.id.login_weibo:// 微博登录
			// Kept in a field so onActivityResult can hand the SSO result back to it.
			mSsoHandler = new SsoHandler(LoginActivity.this, mWeiboAuth);
			mSsoHandler.authorize(new AuthListener());
			break;
		case R.id.login_weixin:// 微信登录
			// No listener is attached here; weiXinCallBack takes errcode, code and state for the
			// next step.
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "qy";
			mWxapi.sendReq(req);
			break;
		default:
			break;
		}
	}

	// 验证登录
	private void Login() {
		// Both inputs are trimmed, so a padded 11-digit entry still passes the length check.
		String user = mLoginAccount.getText().toString().trim();
		final String pwd = mLoginPsw.getText().toString().trim();
		// The account must be exactly 11 characters, and the password non-empty with at least 6
		// characters. A 5-character password is rejected locally with a shake and toast, and no
		// request is sent.
		if (!TextUtils.isEmpty(user) && user.length() == 11) {
			if (TextUtils.isEmpty(pwd)) {
				ViewUtils.shakeViewAndToast(this, mLoginPsw, getString(R.string.tips_inputpsw));
			} else if (pwd.length() < 6) {
				ViewUtils.shakeViewAndToast(this, mLoginPsw, "密码错误");
			} else {
				JSONParams params = new JSONParams();
				params.put("account", user);
				params.put("password", pwd);
				mReq.post(Config.LOGIN, params, new MotherCallBack<RegisterAndLogin>(this, true) {
					@Override
					public void onSuccess(FzHttpResponse<RegisterAndLogin> response) {
						// Flag "0" means success; the returned account is stored both as the
						// current mobile and as the user id. Any other flag only shows the server
						// message when there is one.
						if (response.getFlag().equals("0")) {
							RegisterAndLogin data = response.getData();
							myApplication.setCurrentSession(data.getSession());
							myApplication.setCurrentMobile(data.getAccount());
							myApplication.setCurrentUserID(data.getAccount());
							startActivity(MainActivity.class, true);
							finish();
						} else {
							String msg = response.getMsg();
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showLongToast(msg);
							}
						}
						// The base callback runs after the local handling.
						super.onSuccess(response);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						ToastUtils.showShortToast("登录失败");
					}
				});
			}
		} else {
			ViewUtils.shakeViewAndToast(this, mLoginAccount, "账号错误");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from the register screen (request code 1) fills in its tel and pwd extras,
		// so the user only has to tap login.
		if (resultCode == RESULT_OK && requestCode == 1) {
			mLoginAccount.setText(data.getStringExtra("tel"));
			mLoginPsw.setText(data.getStringExtra("pwd"));
		}
		// 授权成功的回调
		if (mSsoHandler != null) {
			// Forwarded for every request code because the Weibo SSO result comes back through
			// onActivityResult.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Turns the token's expiry millis into a local yyyy/MM/dd HH:mm:ss string and fills it and the
	 * token into the format resource. The has-existed text is put in front when hasExisted is
	 * true.
	 */
	private void updateTokenView(boolean hasExisted) {
		String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(mAccessToken.getExpiresTime()));
		String format = getString(R.string.weibosdk_demo_token_to_string_format_1);
		String message = String.format(format, mAccessToken.getToken(), date);
		if (hasExisted) {
			message = getString(R.string.weibosdk_demo_token_has_existed) + "\n" + message;
		}
	}

	/**
	 * 腾讯获取openid用的
	 */
	private String openId = null;

	public LoginActivity() {
	}

	/**
	 * 腾讯判断登录是否成功
	 */
	private boolean ready() {
		// A null client returns false with no toast; otherwise both a valid session and a non-null
		// openid are needed, and a toast is shown when they are not.
		if (mTencent == null) {
			return false;
		}
		boolean ready = mTencent.isSessionValid() && mTencent.getQQToken().getOpenId() != null;
		if (!ready) {
			Toast.makeText(this, "login and get openId first, please!", Toast.LENGTH_SHORT).show();
		}
		return ready;
	}

	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			// The QQ SDK's login result is cast to JSONObject here.
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {
			try {
				// getString throws JSONException when a key is absent, so a missing access_token,
				// openid or expires_in reaches the catch toast.
				if (values.getString("access_token") != null) {
					openId = values.getString("openid");
					token = values.getString("access_token");
					String expires = values.getString("expires_in");
					// All three values must be non-empty before the Tencent session is set and the
					// profile is fetched with type 1.
					if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
						mTencent.setAccessToken(token, expires);
						mTencent.setOpenId(openId);
						getUserInfo(1, token, openId);
					}

				} else {
					ToastUtils.showLongToast("绑定失败");
				}
			} catch (JSONException e) {
				ToastUtils.showLongToast("授权失败00");
			}

		}

		/**
		 * Errors and cancels from QQ login end silently with no message.
		 */
		@Override
		public void onError(UiError e) {

		}

		@Override
		public void onCancel() {

		}
	}

	/**
	 * 获得登录用户的信息（用户名，图像地址等）
	 */
	private String imgUrl = null;
	private String token = null;

	/**
	 * Type 1 reads the QQ profile through the SDK, and type 3 reads the WeChat profile over HTTP;
	 * any other type does nothing. access_token is used only by type 3, since QQ reads its token
	 * from mTencent.
	 */
	private void getUserInfo(int type, String access_token, final String openId) {
		if (type == 1) {
			mInfo = new UserInfo(LoginActivity.this, mTencent.getQQToken());
			// When ready() fails, it shows its own toast and no profile request is made.
			if (ready()) {
				mInfo.getUserInfo(new IUiListener() {
					@Override
					public void onError(UiError arg0) {
						ToastUtils.showLongToast("授权失败");
					}

					@Override
					public void onComplete(Object arg0) {
						JSONObject json = null;
						try {
							json = new JSONObject(arg0.toString());
							// A nickname is required, while the avatar is optional: its own catch
							// leaves imgUrl as it was. loginType must be "qq" before
							// getOtherLogin, which sends it.
							if (json.has("nickname")) {
								nickneme = json.getString("nickname");// 昵称
								try {
									imgUrl = json.getString("figureurl_qq_2");// 图片
								} catch (JSONException e) {
								}
								loginType = "qq";
								getOtherLogin(openId);
							} else {
								ToastUtils.showLongToast("授权失败");
							}

						} catch (JSONException e) {
							ToastUtils.showLongToast("授权失败");
						}

					}

					@Override
					public void onCancel() {
						System.out.println("cancle");
					}
				});
			}
		}
		if (type == 3) {// 微信获取user信息
			// The token and openid from the code exchange go into the query string.
			String path = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openId;// 微信登录
			mReq.post(path, new SimpleCallBack<String>(this, true) {
				@Override
				public void onSuccess(FzHttpResponse<String> response) {
					super.onSuccess(response);
					try {
						JSONObject json = new JSONObject(response.getResponseString());
						if (json.has("nickname")) {
							nickneme = json.getString("nickname");// 昵称
							// Marks the login as WeChat before the server call reads loginType.
							loginType = "wx";
							getOtherLogin(openId);

						} else {
							ToastUtils.showLongToast("授权失败");
						}

					} catch (JSONException e) {
						ToastUtils.showLongToast("授权失败");
					}
					System.out.println(response.getResponseString());
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					ToastUtils.showLongToast("获取数据失败");
				}
			});
		}
	}

	/**
	 * 微信回调方法
	 */
	public void weiXinCallBack(int errcode, String code, String state) {
		// errcode 0 is the only success case. The code is exchanged for access_token and openid,
		// which feed getUserInfo with type 3.
		if (errcode == 0) {// 成功
			String path = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + "YOUR_WECHAT_APP_ID" + "&secret=" + "YOUR_WECHAT_APP_SECRET" + "&code=" + code
					+ "&grant_type=authorization_code";
			mReq.post(path, new SimpleCallBack<String>(this, true) {
				@Override
				public void onSuccess(FzHttpResponse<String> response) {
					super.onSuccess(response);
					try {
						JSONObject jsonObject = new JSONObject(response.getResponseString());
						// A missing key throws JSONException and ends in the "授权失败" toast.
						if (jsonObject.getString("access_token") != null) {
							openId = jsonObject.getString("openid");
							token = jsonObject.getString("access_token");
							getUserInfo(3, token, openId);

						} else {
							ToastUtils.showLongToast("绑定失败");
						}
					} catch (JSONException e) {
						ToastUtils.showLongToast("授权失败");
					}

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					ToastUtils.showLongToast("获取数据失败");
				}
			});
		} else {
			ToastUtils.showLongToast("授权失败");
		}
	}

	/**
	 * 新浪回调方法
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// A valid token is saved, and the Weibo uid from the same Bundle is used as the
			// third-party id.
			if (mAccessToken.isSessionValid()) {
				// 显示 Token
				ToastUtils.showShortToast("授权成功");
				updateTokenView(false);
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(LoginActivity.this, mAccessToken);
				String uid = values.getString("uid");
				// Weibo skips the profile fetch and calls the server directly.
				loginType = "wb";
				getOtherLogin(uid);
			} else {
				ToastUtils.showShortToast("授权不成功");
			}
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	}

	/**
	 * 第三方登录
	 * 
	 * @param openid
	 */
	private String nickneme = null;
	private String loginType = null;

	/**
	 * loginType must already be set by the caller's callback, since it is sent as account_type and
	 * picks the type extra. Flag "0" logs in and "9002" opens PwdAndThirdLoginActivity with the
	 * openid; other flags toast the server message.
	 */
	public void getOtherLogin(final String openid) {
		JSONParams params = new JSONParams();
		params.put("account_type", loginType);
		params.put("account_3rd", openid);
		Log.i("params", "" + params);
		mReq.post(Config.LOGINTHIRD, params, new MotherCallBack<RegisterAndLogin>(this) {
			@Override
			public void onSuccess(FzHttpResponse<RegisterAndLogin> response) {
				super.onSuccess(response);
				if (response.getFlag().equals("0")) {
					RegisterAndLogin data = response.getData();
					myApplication.setCurrentSession(data.getSession());
					myApplication.setCurrentMobile(data.getAccount());
					myApplication.setCurrentUserID(data.getAccount());
					startActivity(MainActivity.class, true);
					finish();
					// The toast is shown after finish(), so it appears over MainActivity.
					ToastUtils.showLongToast("登录成功");
				}
				else if (response.getFlag().equals("9002")) {
					Intent intent = new Intent(LoginActivity.this, PwdAndThirdLoginActivity.class);
					// The suffix picks the type extra: "qq" gives "1", "wb" gives "2", "wx" gives
					// "3".
					if (loginType.endsWith("qq")) {
						intent.putExtra("type", "1");
					}
					if (loginType.endsWith("wb")) {
						intent.putExtra("type", "2");
					}
					if (loginType.endsWith("wx")) {
						intent.putExtra("type", "3");
					}
					intent.putExtra("openid", openid);
					startActivity(intent, false);

				} else {
					ToastUtils.showLongToast(response.getMsg());
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtils.showShortToast("登录失败");
			}
		});
	}

	@Override
	protected void onStart() {
		// All SDK clients are rebuilt on each start, before super.onStart(), so click handlers
		// find them ready.
		mAppid = APP_ID;
		mTencent = Tencent.createInstance(mAppid, this);
		mQQAuth = QQAuth.createInstance(mAppid, this);

		mWxapi = WXAPIFactory.createWXAPI(instance, "YOUR_WECHAT_APP_ID");
		mWxapi.registerApp("YOUR_WECHAT_APP_ID");

		// The redirect URL and the comma-joined scope list are passed to WeiboAuth together with
		// the app key.
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write," + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
				+ "follow_app_official_microblog," + "invitation_write");
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
			// Back sends the whole task to the background instead of finishing, so the login
			// screen is not closed.
			moveTaskToBack(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
