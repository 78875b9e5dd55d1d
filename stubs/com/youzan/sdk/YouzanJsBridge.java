// Stand-in for the Youzan shop SDK's WebView bridge. The page calls the @JavascriptInterface
// methods of the object named "YouzanJsBridge"; they reach the activity's YouzanJsHandler.
package com.youzan.sdk;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class YouzanJsBridge {
	private static boolean debug;
	private final Activity activity;
	private final WebView web;
	private String ua;
	private WebChromeClient chrome;
	private WebViewClient client;

	private YouzanJsBridge(Activity activity, WebView web) {
		this.activity = activity;
		this.web = web;
	}

	public static void isDebug(boolean on) {
		debug = on;
	}

	public static YouzanJsBridge with(Activity activity, WebView web) {
		return new YouzanJsBridge(activity, web);
	}

	public YouzanJsBridge ua(String appUa, String version) {
		ua = " " + appUa + "/" + version;
		return this;
	}

	public YouzanJsBridge chromeClient(WebChromeClient c) {
		chrome = c;
		return this;
	}

	public YouzanJsBridge webClient(WebViewClient c) {
		client = c;
		return this;
	}

	public YouzanJsBridge initWeb() {
		WebSettings s = web.getSettings();
		s.setJavaScriptEnabled(true);
		s.setDomStorageEnabled(true);
		if (ua != null) {
			s.setUserAgentString(s.getUserAgentString() + ua);
		}
		if (chrome != null) {
			web.setWebChromeClient(chrome);
		}
		if (client != null) {
			web.setWebViewClient(client);
		}
		web.addJavascriptInterface(this, "YouzanJsBridge");
		return this;
	}

	private void toHandler(final String call, final String arg) {
		if (debug) {
			Log.d("YouzanJsBridge", call + " " + arg);
		}
		if (!(activity instanceof YouzanJsHandler)) {
			return;
		}
		final YouzanJsHandler h = (YouzanJsHandler) activity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (call.equals("ready")) {
					h.onWebReady();
				} else if (call.equals("user")) {
					h.onCheckUserInfo();
				} else {
					h.onGetShareData(parseShare(arg));
				}
			}
		});
	}

	private static YouzanShareData parseShare(String json) {
		try {
			JSONObject o = new JSONObject(json);
			return new YouzanShareData(o.optString("title"), o.optString("desc"), o.optString("link"),
					o.optString("img_url"));
		} catch (JSONException | NullPointerException e) {
			return null;
		}
	}

	@JavascriptInterface
	public void webReady() {
		toHandler("ready", null);
	}

	@JavascriptInterface
	public void checkUserInfo() {
		toHandler("user", null);
	}

	/** json: {"title", "desc", "link", "img_url"}; anything else gives onGetShareData(null). */
	@JavascriptInterface
	public void shareData(String json) {
		toHandler("share", json);
	}
}
