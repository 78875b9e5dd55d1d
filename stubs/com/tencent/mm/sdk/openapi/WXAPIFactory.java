// Stand-in for the WeChat open SDK's factory; the returned API plays the WeChat app for sign-in.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context);
	}

	/**
	 * sendReq(SendAuth.Req) answers as the WeChat app does: it starts <package>.wxapi.WXEntryActivity
	 * with the result, and handleIntent turns that intent into a SendAuth.Resp (errCode 0, a code
	 * that stays the same for the process: the one WeChat user on this phone) passed to onResp.
	 */
	private static class Api implements IWXAPI {
		private static final String TYPE = "wxapi_type", ERR = "wxapi_errcode", CODE = "wxapi_code",
				STATE = "wxapi_state";
		private final Context context;
		private static final String code = "wxcode" + UUID.randomUUID().toString().replace("-", "");

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof SendAuth.Req)) {
				return false;
			}
			final Intent answer = new Intent();
			answer.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
			answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			answer.putExtra(TYPE, req.getType());
			answer.putExtra(ERR, 0);
			answer.putExtra(CODE, code);
			answer.putExtra(STATE, ((SendAuth.Req) req).state);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					context.startActivity(answer);
				}
			});
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || intent.getIntExtra(TYPE, 0) != SendAuth.TYPE) {
				return false;
			}
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.errCode = intent.getIntExtra(ERR, 0);
			resp.code = intent.getStringExtra(CODE);
			resp.state = intent.getStringExtra(STATE);
			handler.onResp(resp);
			return true;
		}
	}
}
