/*
 * Shows a web page from the url extra inside a WebView, under a title picked by the type extra.
 * Links clicked in the page load in the same view, and the back key steps back through the view's
 * history before it closes the activity.
 */
package com.cy.mmzl.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.fz.afinal.annotation.view.ViewInject;

public class WebViewActivity extends MotherActivity{

	@ViewInject(id = R.id.title)
	private TextView mTitle;
	@ViewInject(id = R.id.title_back,click = "onClick")
	private TextView mBack;
	
	@ViewInject(id = R.id.info_webView)
	private WebView mInfoWebView;
	@ViewInject(id = R.id.info_title)
	private TextView mInfoTitle;
	@ViewInject(id = R.id.info_date)
	private TextView mInfoDate;

	private String url;
	private String title;
	private int TYPE;

	@Override
	protected void fzOnCreate(Bundle arg0) {
		setContentView(R.layout.activity_webview);
		url = getIntent().getStringExtra("url");
		title = getIntent()	.getStringExtra("title");
		TYPE = getIntent().getIntExtra("type", 0);
		// Types 1 to 3 use fixed titles and type 4 uses the title extra. Any other type, including
		// the default 0, leaves the title text untouched.
		switch (TYPE) {
		case 1:
			mTitle.setText("积分");
			break;
		case 2:
			mTitle.setText("商城");
			break;
		case 3:
			mTitle.setText("活动");
			break;
		case 4:
			mTitle.setText(title);
			break;

		default:
			break;
		}
	}

	@Override
	protected void initView() {
		
		// JavaScript is turned on, and the wide viewport with overview mode makes the page fit the
		// screen width. All settings are applied before the url loads.
		WebSettings webSettings = mInfoWebView.getSettings();
		//设置js启用
		webSettings.setJavaScriptEnabled(true);
		// 提高渲染优先级
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);  	
		//设置适应屏幕
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		//设置编码格式
		webSettings.setDefaultTextEncodingName("utf-8");
		//设置可以自动加载图片
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		mInfoWebView.loadUrl(url);
	}

	@Override
	protected void initEvent() {
		mInfoTitle.setOnClickListener(this);
		mInfoDate.setOnClickListener(this);
		mInfoWebView.setOnClickListener(this);
		mInfoWebView.setWebViewClient(new WebViewClient(){  
			//重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。  
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {  
				view.loadUrl(url);  
				// Returning true cancels the WebView's own handling of the link, since the url has
				// just been loaded into this view.
				return true;  
			};  
		});  
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 捕获返回键，使用webView的后退，而不是直接关闭页面。
	 */
	@Override
	public void onBackPressed() {
		if (mInfoWebView.canGoBack()) {
			mInfoWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed after the superclass teardown, so it releases its resources
		// along with the activity.
		mInfoWebView.destroy();
	}
}
