/*
 * Shows the static help layout, with the activity's own title in the header; no data is loaded and
 * no events are wired.
 */
package com.cy.mmzl.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.cy.mmzl.R;
import com.fz.afinal.annotation.view.ViewInject;

/**
 * 帮助
 */
public class HelpActivity extends MotherActivity {

	@ViewInject(id = R.id.title)
	private TextView mTitle;
	@ViewInject(id = R.id.title_back)
	private TextView mBack;

	@Override
	protected void fzOnCreate(Bundle arg0) {
		setContentView(R.layout.activity_helper);
		mTitle.setText(getTitle());
	}
}
