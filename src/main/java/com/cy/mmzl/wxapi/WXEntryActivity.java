/*
 * Receives WeChat SDK callbacks: the launching or newest intent is handed to the SDK, which calls
 * onReq or onResp. Auth results go on as error code, one-time code and state to the login and
 * bind-account screens whose static instance is set. Send results are shown as a toast. The
 * activity finishes after each response.
 */
package com.cy.mmzl.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.cy.mmzl.activities.BindAccountActivity;
import com.cy.mmzl.activities.LoginActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Created with an empty app id and the check flag true; handleIntent parses the intent and
		// dispatches to this handler.
		api = WXAPIFactory.createWXAPI(this, "", true);
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent when the activity is reused.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		req.getType();
	}

	@Override
	public void onResp(BaseResp resp) {
		 if(resp.getType() == 1) {	// 微信授权回调
			 // Type 1 is an auth result, so the cast exposes code and state.
			 SendAuth.Resp auRes = (SendAuth.Resp)resp;
			 /**
			  * 各种错误返回值
			  * ERR_OK = 0 用户同意
			  * ERR_AUTH_DENIED = -4; 用户拒绝授权
			  * ERR_USER_CANCEL = -2; 用户取消
			  */
			 
			 /**
			  * 回调微信授权返回的一次性Code
			  */
			 if(LoginActivity.instance != null) {
				 LoginActivity.instance.weiXinCallBack(resp.errCode,auRes.code,auRes.state);
			 }
			 // Both screens are told if both instances are set; nothing is forwarded if neither
			 // is.
			 if(BindAccountActivity.instance != null) {
				 BindAccountActivity.instance.weiXinCallBack(resp.errCode,auRes.code,auRes.state);
			 }
			 
			 
		 }else if(resp.getType() == 2){	// 发送消息回调
			 String result = "";
			 // Any code other than the three listed gets the generic text.
			 switch (resp.errCode) {
			 case BaseResp.ErrCode.ERR_OK:
			 	result = "发送成功";
			    break;
			 case BaseResp.ErrCode.ERR_USER_CANCEL:
			  	result = "发送取消";
			     break;
			 case BaseResp.ErrCode.ERR_AUTH_DENIED:
			 	result = "发送被拒绝";
			     break;
			 default:
			 	result = "发送返回";
			     break;
			  } 
			 Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		 }
		 // Runs for every response type, including types other than 1 and 2, so the activity never
		 // stays on screen.
		 this.finish();
	}

}
