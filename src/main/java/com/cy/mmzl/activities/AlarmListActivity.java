/*
 * Alarm list screen whose creation callback sets no layout and does nothing.
 */
package com.cy.mmzl.activities;

import android.os.Bundle;

public class AlarmListActivity extends MotherActivity {

	@Override
	protected void fzOnCreate(Bundle savedInstanceState) {
		
	}

}
