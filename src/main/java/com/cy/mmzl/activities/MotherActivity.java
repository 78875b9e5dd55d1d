package com.cy.mmzl.activities;

import android.view.View;

import com.cy.mmzl.R;
import com.fz.base.BaseActivity;

/**
 * The base of the app's screens: the back button of the title bar closes the screen unless the
 * screen gives it a click of its own.
 */
public abstract class MotherActivity extends BaseActivity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		View back = findViewById(R.id.title_back);
		if (back != null && !back.hasOnClickListeners()) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
}
