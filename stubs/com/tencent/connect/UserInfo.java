// Stand-in for the QQ connect SDK's profile request; answers a made-up profile for the token's openid.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final JSONObject info = new JSONObject();
		final boolean valid = token.isSessionValid() && token.getOpenId() != null;
		if (valid) {
			String id = token.getOpenId();
			// the avatar picture is served by the backend replacement (Config.SERVER), as by QQ's own image host
			String figure = com.cy.mmzl.utils.Config.SERVER + "/files/k" + Math.abs(id.hashCode()) % 6 + ".png";
			try {
				info.put("ret", 0);
				info.put("nickname", "qq_" + id.substring(0, Math.min(6, id.length())));
				info.put("figureurl_qq_2", figure);
				info.put("figureurl_2", figure);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (valid) {
					listener.onComplete(info);
				} else {
					listener.onError(new UiError("no valid QQ session"));
				}
			}
		});
	}
}
