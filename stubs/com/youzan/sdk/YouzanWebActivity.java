// Stand-in for the Youzan shop SDK's web activity base; the subclass supplies its WebView.
package com.youzan.sdk;

import android.app.Activity;
import android.webkit.WebView;

public abstract class YouzanWebActivity extends Activity {
	public abstract WebView getWebView();
}
