/*
 * Shows a store web page, loaded from the "url" intent extra, in a WebView wired to
 * YouzanJsBridge. The bridge calls back into this activity as a YouzanJsHandler. onCheckUserInfo
 * passes the logged-in user's details to the page, and onGetShareData shows the page's share data
 * in a dialog. The page client intercepts payment URLs and marks the bridge ready after each page
 * load. Both the title back view and the system Back key step through web history before leaving.
 */
package com.cy.mmzl.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.mmzl.R;
import com.youzan.sdk.YouzanJsBridge;
import com.youzan.sdk.YouzanJsHandler;
import com.youzan.sdk.YouzanJsHelper;
import com.youzan.sdk.YouzanShareData;
import com.youzan.sdk.YouzanStatus;
import com.youzan.sdk.YouzanUser;
import com.youzan.sdk.YouzanWebActivity;

public class MallActivity extends YouzanWebActivity implements
		YouzanJsHandler {

	/**
	 * Passed to the bridge's ua() call as the app identifier and version.
	 */
	private static final String APP_VERSION = "1.0";
	private static final String APP_YOUZAN_UA = "mamazhiliao";
	
	private WebView webView;
	private TextView mTitle;
	private TextView mBack;
	private String url;

	private Button loginButton;

	private Button shareButton;
	private boolean isReadyForShare = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall);

		webView = (WebView) findViewById(R.id.webview);
		mTitle = (TextView) findViewById(R.id.title);
		mBack = (TextView) findViewById(R.id.title_back);
		mTitle.setText("商城");
		
		YouzanJsBridge.isDebug(false);

		url = getIntent().getStringExtra("url");
		initWeb(getWebView());
		
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (getWebView() != null && getWebView().canGoBack()) {
					getWebView().goBack();
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * The bridge base class reaches the WebView through this. It returns null until onCreate has
	 * run findViewById.
	 */
	@Override
	public WebView getWebView() {
		return this.webView;
	}

	private void initWeb(WebView webView) {
		// The bridge is configured before loadUrl so that its user agent and clients apply to the
		// first page load.
		YouzanJsBridge.with(this, webView).ua(APP_YOUZAN_UA, APP_VERSION)
				.chromeClient(new WebChromeClient())
				.webClient(new YouzanWebViewClient()).initWeb();
		webView.loadUrl(url);
	}

	private class YouzanWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean ret = false;

			YouzanStatus status = YouzanJsHelper.handlerWapWeixinPay(url,
					MallActivity.this);
			if (status != null) {
				ret = true;
				if (status.getErrorCode() == 2) {
					Toast.makeText(view.getContext(), "确认系统已安装微信APP",
							Toast.LENGTH_SHORT).show();
				}
			}
			return ret;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Called after every finished page, so each newly loaded page is marked ready for the
			// bridge.
			YouzanJsHelper.setWebReady(view);
		}
	}

	@Override
	public void onBackPressed() {
		if (getWebView() != null && getWebView().canGoBack()) {
			getWebView().goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onWebReady() {

	}

	/**
	 * The mobile number fills the nickname, user name and telephone. The avatar is empty and the
	 * gender is fixed at 1.
	 */
	@Override
	public void onCheckUserInfo() {
		YouzanUser user = new YouzanUser();
		user.setUserId(MyApplication.getInstance().getCurrentUserID());
		user.setAvatar("");
		user.setNickName(MyApplication.getInstance().getCurrentMobile());
		user.setUserName(MyApplication.getInstance().getCurrentMobile());
		user.setGender(1);
		user.setTelephone(MyApplication.getInstance().getCurrentMobile());

		YouzanJsHelper.passUserInfoToJs(getWebView(), user);
	}

	@Override
	public void onGetShareData(YouzanShareData param) {
		// A null payload only shows a toast. Otherwise the dialog lists the description, link and
		// image URL, and both buttons simply dismiss it.
		if (param == null) {
			Toast.makeText(MallActivity.this, "分享信息获取失败, 请开启SDK Debug模式并在logcat中查看错误信息",
					Toast.LENGTH_SHORT).show();
			return;
		}
		String title = param.getTitle();
		String desc = param.getDesc();
		String link = param.getLink();
		String img = param.getImgUrl();

		new AlertDialog.Builder(MallActivity.this)
				.setTitle(title)
				.setMessage(
						desc + "\nlink: " + link + "\nimg: " + img)
				.setCancelable(true).setPositiveButton("确定", null)
				.setNegativeButton("取消", null).create().show();

	}

}
