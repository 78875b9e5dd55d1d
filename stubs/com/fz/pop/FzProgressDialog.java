// Stands in for the maker's progress dialog (com.fz library).
package com.fz.pop;

import android.content.Context;

public class FzProgressDialog extends BaseFzProgressDialog {

	public FzProgressDialog(Context context) {
		super(context);
	}

	public void setShowMessage(String msg) {
		setMessage(msg);
	}
}
