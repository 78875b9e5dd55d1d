/*
 * Shows a classification web page titled from the "Title" extra. When the "TYPE" extra is 0 the
 * URL comes from the "Url" extra. Any other value posts to Config.GETTHEMECLASSIFY and loads the
 * returned URL. initView relies on fzOnCreate having already set type and httpReq. The title back
 * view and the Back key walk the web history before finishing.
 */
package com.cy.mmzl.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.utils.Config;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.afinal.http.FzHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class MotherClassifyActivity extends MotherActivity {

	@ViewInject(id=R.id.web_classify)
	private WebView mWebClassify;
	@ViewInject(id=R.id.title_back)
	private TextView mTitleBack;
	@ViewInject(id=R.id.title)
	private TextView mTitle;
	

	private MotherHttpReq httpReq ;
	private String url = null;
	private String title = null;
	/**
	 * The initial 1 is always overwritten in fzOnCreate. A missing TYPE extra reads as 0, which
	 * means the URL is taken from the intent.
	 */
	private int type = 1;
	
	@Override
	protected void fzOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mother_classify);
		httpReq = new MotherHttpReq();
		title = getIntent().getStringExtra("Title");
		type = getIntent().getIntExtra("TYPE", 0);
		if (type == 0) {
			url = getIntent().getStringExtra("Url");
		}
		mTitle.setText(title);
		
		mTitleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mWebClassify.canGoBack()) {
					mWebClassify.goBack();
				}else {
					finish();
				}
				
			}
		});
	}
	
	//设置webview并加载url
	public void loadUrl() {
		WebSettings webSettings = mWebClassify.getSettings(); 
		  
        webSettings.setJavaScriptEnabled(true); 
        webSettings.setAllowFileAccess(true);  
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true); 
        String appCaceDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath(); 
        webSettings.setAppCachePath(appCaceDir); 
		mWebClassify.loadUrl(url);
        mWebClassify.setWebViewClient(new WebViewClient(){ 
            @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {                //重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
                view.loadUrl(url);    
                return true;         }
  });
	}

	@Override
	protected void initView() {
		super.initView();
		if (type == 0) {
			loadUrl();
		}else {
			JSONParams params = new JSONParams(true);
		     httpReq.post(Config.GETTHEMECLASSIFY, params, new MotherCallBack<String>(this){
		    	 @Override
		    	 public void onSuccess(FzHttpResponse<String> response) {
		    		 super.onSuccess(response);
		    		 try {
						JSONObject datas = new JSONObject(response.getResponseString());
						// Only flag "0" leads to a page load. Any other flag, or a JSON error,
						// leaves the WebView empty.
						if (datas.getString("flag").equals("0")) {
							JSONObject data = datas.getJSONObject("data");
							url = data.getString("url");
							loadUrl();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
		    	 }
		     });
		}
	}
	
	/**
	 * Releases the WebView's resources when the activity is destroyed.
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		mWebClassify.destroy();
	}
	
	@Override
	public void onBackPressed() {
		if (mWebClassify.canGoBack()) {
			mWebClassify.goBack();
		}else {
			super.onBackPressed();
		}
	}
	
}
