// Stand-in for the Youzan shop SDK's page-to-app callbacks.
package com.youzan.sdk;

public interface YouzanJsHandler {
	void onWebReady();

	void onCheckUserInfo();

	void onGetShareData(YouzanShareData data);
}
