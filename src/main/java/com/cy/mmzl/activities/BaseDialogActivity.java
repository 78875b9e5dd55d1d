package com.cy.mmzl.activities;

import android.view.WindowManager;

import com.fz.base.BaseActivity;

/**
 * The base of the screens shown as a dialog (dialog theme in the manifest): the window takes 85% of
 * the screen width.
 */
public abstract class BaseDialogActivity extends BaseActivity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
		getWindow().setAttributes(lp);
	}
}
