// Stands in for the maker's callback with an optional progress dialog (com.fz library).
package com.fz.listener;

import android.content.Context;

import com.fz.afinal.http.FzHttpResponse;
import com.fz.pop.FzProgressDialog;

/** Shows a progress dialog from onStart to onSuccess/onFailure when asked to. */
public class SimpleCallBack<T> extends FzCallBack<T> {
	private FzProgressDialog dialog;

	public SimpleCallBack(Context context) {
		this(context, false);
	}

	public SimpleCallBack(Context context, boolean showDialog) {
		if (showDialog && context != null) {
			dialog = new FzProgressDialog(context);
		}
	}

	@Override
	public void onStart() {
		if (dialog != null) {
			dialog.showProgress();
		}
	}

	@Override
	public void onSuccess(FzHttpResponse<T> response) {
		if (dialog != null) {
			dialog.dismissProgress();
		}
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		if (dialog != null) {
			dialog.dismissProgress();
		}
	}
}
