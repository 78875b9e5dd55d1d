// Stands in for the maker's confirm dialog (com.fz library).
package com.fz.pop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A message with OK and Cancel; it closes itself and then tells the listener. */
public class FzDialog {
	public interface OnButtonClickListener {
		void onCommitClick(String inputText);

		void onCancleClick();
	}

	private final AlertDialog dialog;

	public FzDialog(Context context, String message, final OnButtonClickListener l) {
		dialog = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
						if (l != null) {
							l.onCommitClick(null);
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
						if (l != null) {
							l.onCancleClick();
						}
					}
				}).create();
	}

	public void show() {
		dialog.show();
	}
}
