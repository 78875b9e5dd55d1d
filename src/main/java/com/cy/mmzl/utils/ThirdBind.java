/*
 * Signs a user in through QQ or WeChat, or binds that account to the user already stored, by
 * posting the account's identity to the app's server. A caller takes the shared instance from
 * getInstance, calls setContext to create both SDK clients, may set a progress dialog and a
 * callback, and then calls loginThird. On the QQ path, BaseUiListener stores the token and calls
 * getUserInfo. On the WeChat path, outside code must pass the authorization result to
 * weiXinCallBack, which exchanges the code for a token and then calls getUserInfo. Both paths end
 * in bindThrid, which logs in when no user ID is stored and binds otherwise, and reports the
 * result through the callback.
 */
package com.cy.mmzl.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cy.mmzl.activities.MyApplication;
import com.cy.mmzl.bean.UserBean;
import com.fz.afinal.http.AjaxParams;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.base.FzHttpReq;
import com.fz.listener.FzCallBack;
import com.fz.listener.SimpleCallBack;
import com.fz.pop.FzProgressDialog;
import com.fz.utils.MD5;
import com.fz.utils.ToastUtils;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdBind {

	/**
	 * Created by the first getInstance call and then reused, so dialog, callback and SDK clients
	 * are shared by every caller.
	 */
	private static ThirdBind mInstance;

	/**
	 * bindThrid reports through this. onSuccess gets the server's UserBean after a login, or null
	 * after a bind. onFailure gets the token (the openId) whose login the server refused.
	 */
	public interface callback {
		public void onSuccess(UserBean user);

		public void onFailure(String token);
	}

	private Activity mContext;

	/**
	 * Static and recreated on every setContext call; ready() treats null as not ready.
	 */
	public static Tencent mTencent;

	private FzHttpReq mReq;

	/**
	 * Null until setDialog is called. Every use checks for null, so without a dialog all progress
	 * steps are skipped.
	 */
	private FzProgressDialog mDialog;

	private UserInfo mInfo = null;

	private IWXAPI mWxapi;

	/**
	 * May be null; every call through it is guarded.
	 */
	private callback mCallBack;

	private ThirdBind() {
		setDialog(mDialog);
		mReq = new FzHttpReq();
	}

	public static ThirdBind getInstance() {
		if (mInstance == null)
			mInstance = new ThirdBind();
		return mInstance;
	}

	/**
	 * Must be called before loginThird, because initThird creates the QQ and WeChat clients that
	 * loginThird uses. Each call recreates them for the given Activity.
	 */
	public void setContext(Activity mContext) {
		this.mContext = mContext;
		// 这里设置app id
		initThird();
	}

	private void initThird() {
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
		mWxapi = WXAPIFactory.createWXAPI(mContext, "");
		mWxapi.registerApp("");
	}

	/**
	 * A loginType of 1 starts QQ login, and 2 does nothing. Any other value sends a WeChat
	 * authorization request, whose reply only arrives when it is routed to weiXinCallBack.
	 */
	public void loginThird(int loginType) {
		if (loginType == 1) {
			mTencent.login(mContext, "all", new BaseUiListener());
		} else if (loginType != 2) {
			// 微信
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// WeChat echoes state back with the result; weiXinCallBack receives it but does not
			// compare it.
			req.state = "qy";
			mWxapi.sendReq(req);
		}
	}

	/**
	 * Fetches the nickname and avatar of the signed-in account, then hands them to bindThrid with
	 * openId as the token. Type 1 uses the QQ SDK with the token stored by doComplete, and type 2
	 * does nothing. Any other type calls the WeChat userinfo endpoint and always binds with
	 * logintype 3.
	 */
	private void getUserInfo(final int type, final String access_token,
			final String openId) {
		if (type == 1) {
			showDialog(true);
			mInfo = new UserInfo(mContext, mTencent.getQQToken());
			// ready() fails unless doComplete has stored a valid session and openId. In that case
			// it shows a toast and no request is made.
			if (ready()) {
				mInfo.getUserInfo(new IUiListener() {

					@Override
					public void onError(UiError arg0) {
						ToastUtils.showLongToast("授权失败");
						showDialog(false);
					}

					@Override
					public void onComplete(Object arg0) {
						JSONObject obj;
						try {
							obj = new JSONObject(arg0.toString());
							if (obj.has("nickname")) {
								String nickneme = obj.getString("nickname");
								// A missing figureurl_2 field throws JSONException, which is
								// handled like a missing nickname.
								String photo = obj.getString("figureurl_2");
								bindThrid(type, nickneme, photo, openId);
							} else {
								ToastUtils.showLongToast("授权失败");
								showDialog(false);
							}
						} catch (JSONException e) {
							ToastUtils.showLongToast("授权失败");
							showDialog(false);
						}
					}

					@Override
					public void onCancel() {
						showDialog(false);
					}
				});
			}
		} else if (type != 2) {
			String url = "https://api.weixin.qq.com/sns/userinfo?access_token="
					+ access_token + "&openid=" + openId;
			// The token and openid travel in the query string, so the post carries no parameters.
			mReq.post(url, new FzCallBack<String>() {

				@Override
				public void onSuccess(FzHttpResponse<String> response) {
					super.onSuccess(response);
					try {
						JSONObject object = new JSONObject(response
								.getResponseString());
						if (object.has("nickname")) {
							String nickneme = object.getString("nickname");
							String photo = object.getString("headimgurl");
							bindThrid(3, nickneme, photo, openId);
						} else {
							ToastUtils.showLongToast("授权失败");
							showDialog(false);
						}
					} catch (JSONException e) {
						ToastUtils.showLongToast("授权失败");
						showDialog(false);
					}
					System.out.println(response.getResponseString());
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					ToastUtils.showLongToast("获取数据失败");
					showDialog(false);
				}
			});
		}
	}

	/**
	 * True only when the QQ client exists, its session is valid and its token has an openId.
	 */
	private boolean ready() {
		boolean flag;

		if (mTencent == null)
			return false;

		flag = mTencent.isSessionValid()
				&& mTencent.getQQToken().getOpenId() != null;
		if (!flag)
			Toast.makeText(mContext, "login and get openId first, please!",
					Toast.LENGTH_SHORT).show();

		return flag;
	}

	/**
	 * Posts the identity, with Sign set to the MD5 of the key followed by the token. For example,
	 * with token "abc" the hash input is the key plus "abc". The server gets logintype 1 for QQ
	 * and 3 for WeChat.
	 */
	private void bindThrid(final int loginType, final String name,
			final String photo, final String token) {
		if (getDialog() != null) {
			getDialog().setShowMessage("正在绑定...");
		}

		AjaxParams params = new AjaxParams();
		params.put("Sign",
				MD5.ToMD5("YOUR_SIGN_KEY" + token));
		params.put("token", token);
		params.put("nickname", name);
		params.put("UserPhoto", photo);

		params.put("logintype", loginType + "");

		// With no current user ID, the identity is used to log in (ISOTHERLOGIN). Otherwise UserID
		// is added, Sign is put again from the key plus that user ID, and the identity is bound to
		// that user (BINDINGOTHERLOGIN).
		if (TextUtils.isEmpty(MyApplication.getInstance().getCurrentUserID())) {
			mReq.post(Config.ISOTHERLOGIN, params, new FzCallBack<UserBean>() {

				@Override
				public void onSuccess(FzHttpResponse<UserBean> response) {
					super.onSuccess(response);

					// Flag "0" means success and passes the UserBean on. Any other flag passes the
					// token to onFailure and shows the server's msg.
					if (response.getFlag().equals("0")) {
						if (mCallBack != null) {
							mCallBack.onSuccess(response.getData());
						}
					} else {
						if (mCallBack != null) {
							mCallBack.onFailure(token);
						}
						ToastUtils.showLongToast(response.getMsg());
					}
					showDialog(false);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (mDialog != null) {
						mDialog.dismissProgress();
					}
				}
			});
		} else {
			params.put("UserID", MyApplication.getInstance().getCurrentUserID());
			params.put("Sign",
					MD5.ToMD5("YOUR_SIGN_KEY" + MyApplication.getInstance()
							.getCurrentUserID()));

			mReq.post(Config.BINDINGOTHERLOGIN, params,
					new FzCallBack<String>() {

						@Override
						public void onSuccess(FzHttpResponse<String> response) {
							super.onSuccess(response);
							String mLogin = response.getResponseString();
							// This reply is read as raw JSON, not as a typed response. Flag "0" is
							// success, and any other flag shows the server's msg.
							if (!TextUtils.isEmpty(mLogin)) {
								try {
									JSONObject object = new JSONObject(mLogin);
									if (object.getString("flag").equals("0")) {
										ToastUtils.showLongToast("绑定成功");
										if (mCallBack != null) {
											// A bind returns no UserBean, so QQ and WeChat both
											// report onSuccess(null), and loginType 2 gets no
											// callback.
											if (loginType == 1) {
												mCallBack.onSuccess(null);
											} else if (loginType != 2) {
												// 微信的
												mCallBack.onSuccess(null);
											}
										}
									} else {
										ToastUtils.showLongToast(object
												.getString("msg"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtils.showLongToast("绑定失败");
								}
								showDialog(false);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							ToastUtils.showLongToast("绑定失败");
							showDialog(false);
						}
					});
		}
	}

	/**
	 * Logs in with the token alone: only Sign and token are posted to ISOTHERLOGIN, and loginType
	 * is not sent.
	 */
	private void bindThrid(final int loginType, String token) {
		if (getDialog() != null) {
			getDialog().setShowMessage("正在登录...");
		}

		AjaxParams params = new AjaxParams();
		params.put("Sign",
				MD5.ToMD5("YOUR_SIGN_KEY" + token));
		params.put("token", token);

		mReq.post(Config.ISOTHERLOGIN, params, new SimpleCallBack<UserBean>(
				mContext) {

			@Override
			public void onSuccess(FzHttpResponse<UserBean> response) {
				super.onSuccess(response);
				if (response.getFlag().equals("0")) {
					if (mCallBack != null) {
						mCallBack.onSuccess(response.getData());
					}
				} else {
					if (getDialog() != null) {
						getDialog().dismissProgress();
					}
					ToastUtils.showLongToast(response.getMsg());
					if (mCallBack != null) {
						mCallBack.onFailure(token);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (getDialog() != null) {
					getDialog().dismissProgress();
				}
			}
		});
	}

	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
			Log.i("QQ登录", "登录成功");
		}

		/**
		 * Stores the token, expiry and openid on mTencent, so that ready() passes and UserInfo can
		 * read getQQToken, then fetches the profile. If any of the three values is empty, nothing
		 * further happens.
		 */
		protected void doComplete(JSONObject values) {
			try {
				if (values.getString("access_token") != null) {
					String openId = values.getString("openid");
					String access_token = values
							.getString("access_token");
					String expires_in = values.getString("expires_in");

					if (!TextUtils.isEmpty(access_token)
							&& !TextUtils.isEmpty(expires_in)
							&& !TextUtils.isEmpty(openId)) {
						mTencent.setAccessToken(access_token, expires_in);
						mTencent.setOpenId(openId);
						getUserInfo(1, access_token, openId);
					}
				} else {
					ToastUtils.showLongToast("绑定失败");
				}
			} catch (JSONException e) {
				ToastUtils.showLongToast("授权失败");

			}
		}

		@Override
		public void onError(UiError e) {
			Log.i("QQ登录", "onError:" + e.errorDetail);
		}

		@Override
		public void onCancel() {
			Log.i("QQ登录", "onCancel");
		}
	}

	/**
	 * Receives the WeChat authorization result. A zero errcode exchanges the code for access_token
	 * and openid and continues with getUserInfo(3, ...). Any other errcode shows a toast and
	 * closes the dialog.
	 */
	public void weiXinCallBack(int errcode, String code, String state) {

		if (errcode == 0) {
			showDialog(true);
			String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=&secret=YOUR_WX_SECRET&code="
					+ code + "&grant_type=authorization_code";
			mReq.post(url, new FzCallBack<String>() {

				@Override
				public void onSuccess(FzHttpResponse<String> response) {
					super.onSuccess(response);
					try {
						JSONObject object = new JSONObject(response
								.getResponseString());
						String access_token = object.getString("access_token");
						if (access_token != null) {
							String opneid = object.getString("openid");
							String token = object.getString("access_token");
							getUserInfo(3, token, opneid);
						} else {
							ToastUtils.showLongToast("绑定失败");
							showDialog(false);
						}
					} catch (JSONException e) {
						ToastUtils.showLongToast("授权失败");
						showDialog(false);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					ToastUtils.showLongToast("获取数据失败");
					showDialog(false);
				}
			});
		} else {
			ToastUtils.showLongToast("授权失败");
			showDialog(false);
		}
	}

	/**
	 * Passing true shows the progress dialog and false dismisses it; with no dialog set, it does
	 * nothing.
	 */
	private void showDialog(boolean flag) {
		if (getDialog() != null) {
			if (flag)
				getDialog().showProgress();
			else
				getDialog().dismiss();
		}
	}

	public callback getCallBack() {
		return mCallBack;
	}

	public void setCallBack(callback mCallBack) {
		this.mCallBack = mCallBack;
	}

	public FzProgressDialog getDialog() {
		return mDialog;
	}

	public void setDialog(FzProgressDialog mDialog) {
		this.mDialog = mDialog;
	}

}
