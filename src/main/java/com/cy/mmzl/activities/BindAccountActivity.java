/*
 * Screen that shows whether the current account is linked to QQ, Weibo and WeChat, and lets the
 * user link or unlink each one. getThirdStatus asks the app server for the three link flags and
 * paints each row. Tapping a linked row asks for confirmation and posts an unlink request; tapping
 * an unlinked row starts that service's own authorization. QQ runs login, then BaseUiListener,
 * then getUserInfo(1); WeChat runs sendReq, then weiXinCallBack, a token exchange and
 * getUserInfo(3); Weibo runs SsoHandler, then onActivityResult, then AuthListener. Each path ends
 * in getOtherLogin, which posts the third-party id tagged with loginType and reloads the status;
 * the SDK clients are built in onStart, and the async callbacks share fields such as loginType,
 * token and openId.
 */
package com.cy.mmzl.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.mmzl.R;
import com.cy.mmzl.bean.ThirdStatus;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.utils.Config;
import com.cy.mmzl.wxapi.AccessTokenKeeper;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.base.BaseActivity;
import com.fz.listener.SimpleCallBack;
import com.fz.pop.FzDialog;
import com.fz.utils.ToastUtils;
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

public class BindAccountActivity extends BaseActivity {

	/**
	 * Static handle to the live screen, set in fzOnCreate and cleared in onDestroy, so code
	 * outside the activity can reach it, for example to call weiXinCallBack; it is null once the
	 * screen is destroyed.
	 */
	public static BindAccountActivity instance = null;
	@ViewInject(id = R.id.title)
	private TextView mTitle;
	@ViewInject(id = R.id.bind_wx)
	private TextView mBindWx;
	@ViewInject(id = R.id.bind_wb)
	private TextView mBindWb;
	@ViewInject(id = R.id.bind_qq)
	private TextView mBindQq;
	private MotherHttpReq mReq;

	// tencent qq
	private Tencent mTencent;
	/**
	 * Static QQ client, recreated on every onStart; the QQ bind branch of onClick logs in through
	 * it.
	 */
	public static QQAuth mQQAuth;
	private UserInfo mInfo;
	private final String APP_ID = "YOUR_QQ_APP_ID";

	// 微博
	/** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能 */
	private Oauth2AccessToken mAccessToken;
	/**
	 * Only non-null after a Weibo bind has been started, which is why onActivityResult checks it
	 * before forwarding results.
	 */
	private SsoHandler mSsoHandler;
	/** 微博 Web 授权类，提供登陆等功能 */
	private WeiboAuth mWeiboAuth;

	// 微信
	private IWXAPI mWxapi;

	/**
	 * Last link status from the server; stays null until getThirdStatus succeeds, and onClick then
	 * treats every row as unlinked.
	 */
	private ThirdStatus thirdStatus;

	@Override
	protected void fzOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_info2);
		mTitle.setText(getTitle());
		mReq = new MotherHttpReq();
		myApplication = MyApplication.getInstance();
		instance=this;
	}

	private MyApplication myApplication;
	/**
	 * These fields are written by the SDK and HTTP callbacks and read later by getOtherLogin;
	 * loginType must be set before that call so the server and the error toasts know which service
	 * is meant.
	 */
	private String imgUrl = null;
	private String token = null;
	private String openId = null;
	private String nickneme = null;
	private String loginType = null;

	@Override
	protected void initView() {
		getThirdStatus();
	}

	public void getThirdStatus(){
		JSONParams params = new JSONParams(true);
		Log.i("params", "" + params);
		// Flag "0" means success; any other flag shows the server's message and leaves the rows as
		// they were.
		mReq.post(Config.GETTHIRDSTATUS, params,
				new MotherCallBack<ThirdStatus>(this) {

					@Override
					public void onSuccess(FzHttpResponse<ThirdStatus> response) {
						super.onSuccess(response);
						if (response.getFlag().equals("0")) {
							thirdStatus = response.getData();

							// Each account field is compared with "0" (unlinked: text "立即绑定",
							// normal color) and "1" (linked: text "已绑定", main color); any other
							// value leaves that row untouched, e.g. account_qq "1" paints the QQ
							// row as linked.
							if (thirdStatus.getAccount_qq().equals("0")) {
								mBindQq.setText("立即绑定");
								mBindQq.setTextColor(getResources().getColor(
										R.color.txt_normal));
							}
							if (thirdStatus.getAccount_qq().equals("1")) {
								mBindQq.setText("已绑定");
								mBindQq.setTextColor(getResources().getColor(
										R.color.main));
							}
							if (thirdStatus.getAccount_wb().equals("0")) {
								mBindWb.setText("立即绑定");
								mBindWb.setTextColor(getResources().getColor(
										R.color.txt_normal));
							}
							if (thirdStatus.getAccount_wb().equals("1")) {
								mBindWb.setText("已绑定");
								mBindWb.setTextColor(getResources().getColor(
										R.color.main));
							}
							if (thirdStatus.getAccount_wx().equals("0")) {
								mBindWx.setText("立即绑定");
								mBindWx.setTextColor(getResources().getColor(
										R.color.txt_normal));
							}
							if (thirdStatus.getAccount_wx().equals("1")) {
								mBindWx.setText("已绑定");
								mBindWx.setTextColor(getResources().getColor(
										R.color.main));
							}

						} else {
							ToastUtils.showLongToast(response.getMsg());
						}

					}

				});
	}

	@Override
	protected void initEvent() {
		mBindWx.setOnClickListener(this);
		mBindWb.setOnClickListener(this);
		mBindQq.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case branches on the cached thirdStatus: a linked service goes to an unlink dialog,
		// while an unlinked service or a still-null status starts authorization.
		SendAuth.Req req;
		switch (v.getId()) {
		case R.id.bind_wx:
			if (thirdStatus != null && thirdStatus.getAccount_wx().equals("1")) {
				FzDialog fzDialog = new FzDialog(BindAccountActivity.this,
						"是否解除微信绑定",
						new FzDialog.OnButtonClickListener() {

							@Override
							public void onCommitClick(String inputtext) {
								// Unlink request for WeChat: account_type "wx" posted to
								// UNBINDACCOUNT3RD; the raw body is parsed again here, so a body
								// that is not JSON only prints a stack trace.
								JSONParams params = new JSONParams(true);
								params.put("account_type", "wx");
								Log.i("params", "" + params);
								mReq.post(Config.UNBINDACCOUNT3RD, params,
										new MotherCallBack<String>(BindAccountActivity.this) {
											@Override
											public void onSuccess(
													FzHttpResponse<String> response) {
												super.onSuccess(response);
												JSONObject object;
												try {
													object = new JSONObject(
															response.getResponseString());
													if (object
															.getString("flag")
															.equals("0")) {
														ToastUtils
																.showShortToast("解绑成功");
														// Refreshing after the unlink repaints the row so
														// the next tap takes the bind branch.
														getThirdStatus();
													} else {
														ToastUtils
																.showLongToast(object
																		.getString("msg"));
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
							}

							@Override
							public void onCancleClick() {

							}
						});
				fzDialog.show();
			} else {
				// Asks WeChat for user-info scope with state "qy"; the result does not come back
				// here, since weiXinCallBack receives the errcode, code and state afterwards.
				req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "qy";
				mWxapi.sendReq(req);
			}
			break;
		case R.id.bind_wb:
			if (thirdStatus != null && thirdStatus.getAccount_wb().equals("1")) {
				FzDialog fzDialog = new FzDialog(BindAccountActivity.this,
						"是否解除微博绑定",
						new FzDialog.OnButtonClickListener() {

							@Override
							public void onCommitClick(String inputtext) {
								JSONParams params = new JSONParams(true);
								// Same unlink flow as WeChat, with account_type "wb".
								params.put("account_type", "wb");
								Log.i("params", "" + params);
								mReq.post(Config.UNBINDACCOUNT3RD, params,
										new MotherCallBack<String>(BindAccountActivity.this) {
											@Override
											public void onSuccess(
													FzHttpResponse<String> response) {
												super.onSuccess(response);
												JSONObject object;
												try {
													object = new JSONObject(
															response.getResponseString());
													if (object
															.getString("flag")
															.equals("0")) {
														getThirdStatus();
														
														ToastUtils
																.showShortToast("解绑成功");
													} else {
														ToastUtils
																.showLongToast(object
																		.getString("msg"));
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
							}

							@Override
							public void onCancleClick() {

							}
						});
				fzDialog.show();
			} else {
				// A fresh SsoHandler is kept in the field because onActivityResult must forward
				// the SSO result to this same handler before AuthListener runs.
				mSsoHandler = new SsoHandler(BindAccountActivity.this,
						mWeiboAuth);
				mSsoHandler.authorize(new AuthListener());
			}
			break;
		case R.id.bind_qq:
			if (thirdStatus != null && thirdStatus.getAccount_qq().equals("1")) {
				FzDialog fzDialog = new FzDialog(BindAccountActivity.this,
						"是否解除QQ绑定", new FzDialog.OnButtonClickListener() {

							@Override
							public void onCommitClick(String inputtext) {
								JSONParams params = new JSONParams(true);
								// Same unlink flow, with account_type "qq".
								params.put("account_type", "qq");
								Log.i("params", "" + params);
								mReq.post(Config.UNBINDACCOUNT3RD, params,
										new MotherCallBack<String>(BindAccountActivity.this) {
											@Override
											public void onSuccess(
													FzHttpResponse<String> response) {
												super.onSuccess(response);
												JSONObject object;
												try {
													object = new JSONObject(
															response.getResponseString());
													if (object
															.getString("flag")
															.equals("0")) {
														ToastUtils
																.showShortToast("解绑成功");
														getThirdStatus();
													} else {
														ToastUtils
																.showLongToast(object
																		.getString("msg"));
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
							}

							@Override
							public void onCancleClick() {

							}
						});
				fzDialog.show();
			} else {
				// Logs in with scope "all"; BaseUiListener.doComplete receives the token and
				// openid.
				mQQAuth.login(BindAccountActivity.this, "all",
						new BaseUiListener());
			}
			break;
		}
	}

	/**
	 * Needs a QQ client with a valid session and a known openid; if either is missing it shows a
	 * toast and returns false, and getUserInfo then skips the profile request.
	 */
	private boolean ready() {
		if (mTencent == null)
			return false;
		boolean ready = mTencent.isSessionValid()
				&& mTencent.getQQToken().getOpenId() != null;
		if (!ready)
			Toast.makeText(this, "login and get openId first, please!",
					Toast.LENGTH_SHORT).show();
		return ready;
	}

	/**
	 * The type picks the service: 1 is QQ, whose token comes from mTencent's QQToken, and 3 is
	 * WeChat, which uses the token and openid arguments; any other value does nothing.
	 */
	private void getUserInfo(int type, final String token, final String openid) {
		// QQ
		if (type == 1) {
			mInfo = new UserInfo(BindAccountActivity.this,
					mTencent.getQQToken());
			if (ready()) {
				mInfo.getUserInfo(new IUiListener() {
					@Override
					public void onError(UiError arg0) {
						// 授权失败
						ToastUtils.showLongToast("授权失败");
					}

					@Override
					public void onComplete(Object arg0) {
						// 授权成功
						JSONObject json = null;
						try {
							// The profile must contain "nickname" to count as success; the avatar
							// key is optional, and a missing one is swallowed by the inner catch
							// so binding still goes ahead.
							json = new JSONObject(arg0.toString());
							if (json.has("nickname")) {
								nickneme = json.getString("nickname");
								try {
									imgUrl = json.getString("figureurl_qq_2");// 取出QQ头像
								} catch (JSONException e) {

								}
								loginType = "qq";
								getOtherLogin(openid);
							} else {
								// 请求失败!
								ToastUtils.showLongToast("授权失败");
							}
						} catch (JSONException e) {
							// 请求失败!
							ToastUtils.showLongToast("授权失败");

						}

					}

					@Override
					public void onCancel() {
						System.out.println("cancle");// 取消
					}
				});
			}
		}
		// 微信
		if (type == 3) {
			// WeChat user-info endpoint built from the exchanged token and openid, e.g.
			// access_token=T&openid=O; a reply with "nickname" moves on to getOtherLogin.
			String Url = "https://api.weixin.qq.com/sns/userinfo?access_token="
					+ token + "&openid=" + openid;
			mReq.post(Url, new SimpleCallBack<String>(BindAccountActivity.this,
					true) {

				@Override
				public void onSuccess(FzHttpResponse<String> response) {
					super.onSuccess(response);
					JSONObject json;
					try {
						json = new JSONObject(response.getResponseString());
						if (json.has("nickname")) {
							nickneme = json.getString("nickname");
							loginType = "wx";
							getOtherLogin(openid);
						} else {
							// 请求失败!
							ToastUtils.showLongToast("授权失败");
						}
					} catch (JSONException e) {
						// 请求失败!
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
	 * 微信的授权返回
	 * 
	 * @param state
	 *            微信授权 回传 state code授权成功是授权码
	 */
	public void weiXinCallBack(int errcode, String code, String state) {
		// errcode 0 means the user approved; the code is then exchanged at WeChat's oauth2
		// endpoint for an access token and openid, and any other errcode only shows a failure
		// toast.
		if (errcode == 0) {
			String Url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID"
					+ "&secret=YOUR_WX_APP_SECRET&code="
					+ code
					+ "&grant_type=authorization_code";
			mReq.post(Url, new SimpleCallBack<String>(BindAccountActivity.this,
					true) {

				@Override
				public void onSuccess(FzHttpResponse<String> response) {
					super.onSuccess(response);
					JSONObject json;
					try {
						json = new JSONObject(response.getResponseString());
						// getString throws JSONException when "access_token" is absent, so an
						// error reply from WeChat ends in the catch branch's toast.
						if (json.getString("access_token") != null) {
							openId = json.getString("openid");
							token = json.getString("access_token");
							getUserInfo(3, token, openId);
						} else {
							// 请求失败!
							ToastUtils.showLongToast("绑定失败");

						}
					} catch (JSONException e) {
						// 请求失败!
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
			// 请求失败!
			ToastUtils.showLongToast("授权失败");
		}
	}

	/**
	 * 微博认证授权回调类。 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用
	 * {@link SsoHandler#authorizeCallBack} 后，该回调才会被执行。 2.
	 * 非 SSO 授权时，当授权结束后，该回调就会被执行。 当授权成功后，请保存该 access_token、expires_in、uid 等信息到
	 * SharedPreferences 中。
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				// 显示 Token
				ToastUtils.showShortToast("授权成功");
				updateTokenView(false);
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(BindAccountActivity.this,
						mAccessToken);
				// 微信或微博授权成功之后，调用2方式登录接口
				String openIdWb = values.getString("uid");
				loginType = "wb";
				getOtherLogin(openIdWb);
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

	private void updateTokenView(boolean hasExisted) {
		// Date reads getExpiresTime as milliseconds since the epoch, so the expiry appears as
		// local time in yyyy/MM/dd HH:mm:ss; hasExisted prefixes a notice line to the message.
		String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
				.format(new Date(mAccessToken.getExpiresTime()));
		String format = getString(R.string.weibosdk_demo_token_to_string_format_1);
		String message = String.format(format, mAccessToken.getToken(), date);
		if (hasExisted) {
			message = getString(R.string.weibosdk_demo_token_has_existed)
					+ "\n" + message;
		}
	}

	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			// Casts the QQ login result to JSONObject and passes it on.
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {
			JSONObject json;
			try {
				json = values;
				if (json.getString("access_token") != null) {
					openId = json.getString("openid");
					token = json.getString("access_token");// 取得token
					String expires = json.getString("expires_in");// 取得expires
					// Only when token, expiry and openid are all non-empty is the session stored
					// on mTencent, which ready() needs before the profile request; otherwise
					// nothing happens and no toast is shown.
					if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
							&& !TextUtils.isEmpty(openId)) {
						mTencent.setAccessToken(token, expires);
						mTencent.setOpenId(openId);
						getUserInfo(1, token, openId);
					}
				} else {
					// 请求失败!
					ToastUtils.showLongToast("绑定失败");

				}
			} catch (JSONException e) {
				// 请求失败!
				ToastUtils.showLongToast("授权失败00");

			}
		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	}

	/**
	 * Links the service named by loginType to the current mobile account: account_type,
	 * account_3rd (the third-party id) and account are posted to BINDACCOUNT.
	 */
	public void getOtherLogin(final String openid) {

		JSONParams params = new JSONParams(true);
		params.put("account_type", loginType);
		params.put("account_3rd", openid);
		params.put("account", MyApplication.getInstance().getCurrentMobile());
		Log.i("params", "" + params);
		mReq.post(Config.BINDACCOUNT, params,
				new MotherCallBack<String>(BindAccountActivity.this) {
					@Override
					public void onSuccess(FzHttpResponse<String> response) {
						super.onSuccess(response);
						JSONObject object;
						try {
							object = new JSONObject(
									response.getResponseString());

							if (object.getString("flag").equals("0")) {

								ToastUtils.showShortToast("绑定成功");

								// Reloads the link status so the newly linked row shows as linked.
								initView();
							} else {
								ToastUtils.showLongToast(object
										.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// When the body cannot be parsed as JSON, the wrapper's flag decides
							// the message: "9011" shows an already-linked toast chosen by the
							// loginType suffix (qq, wx or wb), and anything else shows a generic
							// retry toast.
							if (response.getFlag().equals("9011")) {
								if (loginType.endsWith("qq")) {
									ToastUtils.showShortToast("该QQ已经被绑定");
								}
								if (loginType.endsWith("wx")) {
									ToastUtils.showShortToast("该微信已经被绑定");
								}
								if (loginType.endsWith("wb")) {
									ToastUtils.showShortToast("该微博已经被绑定");
								}
							} else {
								ToastUtils.showLongToast("不小心出错了，请重新尝试一下！");
							}

						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						ToastUtils.showShortToast("不小心出错了，请重新尝试一下！");
					}
				});
	}

	@Override
	protected void onStart() {
		// All SDK clients are rebuilt on every onStart, before super.onStart; the WeChat client
		// uses the static instance set in fzOnCreate.
		mAppid = APP_ID;
		mTencent = Tencent.createInstance(mAppid, this);
		mQQAuth = QQAuth.createInstance(mAppid, this);
		mWxapi = WXAPIFactory.createWXAPI(instance,
				"YOUR_WX_APP_ID");
		mWxapi.registerApp("YOUR_WX_APP_ID");
		// Weibo web-auth config: app key, redirect page and the requested permission scope list.
		mWeiboAuth = new WeiboAuth(BindAccountActivity.this, "YOUR_WB_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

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
		// Clearing the static handle stops outside code from reaching a destroyed screen.
		instance = null;
	}

	/**
	 * 当 SSO 授权 Activity 退出时，该函数被调用。
	 * 
	 * @see {@link Activity#onActivityResult}
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
		if (mSsoHandler != null) {
			// Required for Weibo SSO: without this forward, AuthListener never receives the
			// authorization result.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * QQ app id shared statically; assigned from APP_ID in onStart.
	 */
	public static String mAppid;

}
