// Stand-in for the Youzan shop SDK's helpers between the app and the shop page.
package com.youzan.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

public class YouzanJsHelper {
	/** Null when url is not a WeChat pay link; else opens WeChat, or status 2 when it is not installed. */
	public static YouzanStatus handlerWapWeixinPay(String url, Activity activity) {
		if (url == null || !url.startsWith("weixin://")) {
			return null;
		}
		Intent pay = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (pay.resolveActivity(activity.getPackageManager()) == null) {
			return new YouzanStatus(2);
		}
		activity.startActivity(pay);
		return new YouzanStatus(0);
	}

	public static void setWebReady(WebView view) {
		view.evaluateJavascript("window.dispatchEvent(new Event('YouzanJsBridgeReady'))", null);
	}

	public static void passUserInfoToJs(WebView view, YouzanUser user) {
		view.evaluateJavascript("window.youzanUser=" + user.toJson()
				+ ";window.dispatchEvent(new Event('youzanUser'))", null);
	}
}
