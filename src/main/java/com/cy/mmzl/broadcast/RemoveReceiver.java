/*
 * Declares a broadcast receiver whose onReceive does nothing, so any intent delivered to it has no
 * effect.
 */
package com.cy.mmzl.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RemoveReceiver extends BroadcastReceiver{
	public RemoveReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {

	}
}
