// Stand-in for the Weibo SDK's auth settings; it also holds the made-up Weibo account of this
// phone (uid and token stay the same for the process).
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

import java.util.Random;
import java.util.UUID;

public class WeiboAuth {
	private static final String uid = String.valueOf(1000000000L + new Random().nextInt(1000000000));
	private static final String token = "2.00" + UUID.randomUUID().toString().replace("-", "");

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}

	/** The bundle the Weibo app answers a sign-in with. */
	public Bundle answer() {
		Bundle b = new Bundle();
		b.putString("uid", uid);
		b.putString("access_token", token);
		b.putString("expires_in", "2592000");
		return b;
	}
}
