// Stand-in for the Weibo SDK's access token.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private String uid;
	private String token;
	private long expiresTime;

	/** Reads uid, access_token and expires_in (seconds from now) from the sign-in answer. */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		if (values != null) {
			t.uid = values.getString("uid");
			t.token = values.getString("access_token");
			String in = values.getString("expires_in");
			if (!TextUtils.isEmpty(in)) {
				t.expiresTime = System.currentTimeMillis() + Long.parseLong(in) * 1000;
			}
		}
		return t;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}
