// Stand-in for the QQ connect SDK's auth class; login answers as the QQ app would, with an
// openid and token that stay the same for the process (the one QQ account on this phone).
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class QQAuth {
	private static final String EXPIRES_IN = "7776000";
	private final QQToken token = new QQToken();
	private static final String openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
	private static final String accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public QQToken getQQToken() {
		return token;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		token.setOpenId(openId);
		token.setAccessToken(accessToken, EXPIRES_IN);
		final JSONObject answer = new JSONObject();
		try {
			answer.put("ret", 0);
			answer.put("openid", openId);
			answer.put("access_token", accessToken);
			answer.put("expires_in", EXPIRES_IN);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(answer);
			}
		});
		return 0;
	}
}
