/*
 * Finishes right away on creation, so it shows no content.
 */
package com.cy.mmzl.activities;

import android.os.Bundle;

public class NotificationActivity extends MotherActivity {

	@Override
	protected void fzOnCreate(Bundle savedInstanceState) {
		isTaskRoot();
		finish();
	}
}
