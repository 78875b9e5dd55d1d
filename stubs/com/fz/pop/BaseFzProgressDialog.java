// Stands in for the maker's progress-dialog base (com.fz library).
package com.fz.pop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;

/** A modal spinner; showProgress is skipped when there is no live activity to show it on. */
public abstract class BaseFzProgressDialog extends ProgressDialog {

	public BaseFzProgressDialog(Context context) {
		super(context);
		setMessage("加载中...");
		setCancelable(false);
	}

	public void showProgress() {
		Context c = getContext();
		while (c instanceof ContextWrapper && !(c instanceof Activity)) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		if (!(c instanceof Activity) || ((Activity) c).isFinishing() || isShowing()) {
			return;
		}
		try {
			show();
		} catch (RuntimeException e) {
			// the window is gone
		}
	}

	public void dismissProgress() {
		if (isShowing()) {
			try {
				dismiss();
			} catch (RuntimeException e) {
				// the window is gone
			}
		}
	}
}
