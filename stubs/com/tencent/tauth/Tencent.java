// Stand-in for the QQ connect SDK's entry class; login plays the QQ app through QQAuth.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;

public class Tencent {
	private final QQAuth auth;

	private Tencent(QQAuth auth) {
		this.auth = auth;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(QQAuth.createInstance(appId, context));
	}

	/**
	 * Unlike the SDK, this opens neither QQ nor a web page: it answers at once and always returns
	 * 0.
	 */
	public int login(Activity activity, String scope, IUiListener listener) {
		return auth.login(activity, scope, listener);
	}

	public boolean isSessionValid() {
		return auth.getQQToken().isSessionValid();
	}

	public QQToken getQQToken() {
		return auth.getQQToken();
	}

	public void setAccessToken(String token, String expiresIn) {
		auth.getQQToken().setAccessToken(token, expiresIn);
	}

	public void setOpenId(String openId) {
		auth.getQQToken().setOpenId(openId);
	}
}
