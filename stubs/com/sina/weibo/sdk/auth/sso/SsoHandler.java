// Stand-in for the Weibo SDK's SSO handler; authorize answers as the Weibo app would.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	private final WeiboAuth auth;

	public SsoHandler(Activity activity, WeiboAuth auth) {
		this.auth = auth;
	}

	/** Posts onComplete(Bundle{uid, access_token, expires_in}) to the main thread. */
	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = auth.answer();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** The stand-in answers from authorize without starting the Weibo app, so no result comes here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
