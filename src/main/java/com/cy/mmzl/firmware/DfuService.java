// Stands in for the device's firmware flashing (DFU over BLE): it only checks the package and reports progress.
package com.cy.mmzl.firmware;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;

/**
 * Started by UpdateUtils with the device address and the firmware package path. Sends
 * BROADCAST_PROGRESS with EXTRA_DATA 10..100 percent (100 is the end), or BROADCAST_ERROR when the
 * package or the device address is missing, through the support LocalBroadcastManager.
 */
public class DfuService extends IntentService {
	public static final String BROADCAST_PROGRESS = "no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS";
	public static final String BROADCAST_ERROR = "no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR";
	public static final String EXTRA_DATA = "no.nordicsemi.android.dfu.extra.EXTRA_DATA";
	public static final String EXTRA_PART_CURRENT = "no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT";
	public static final String EXTRA_PARTS_TOTAL = "no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL";
	public static final String EXTRA_DEVICE_ADDRESS = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS";
	public static final String EXTRA_FILE_PATH = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH";
	public static final String EXTRA_DEVICE_NAME = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME";
	public static final String EXTRA_MIME_TYPE = "no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE";
	public static final String EXTRA_FILE_TYPE = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE";
	public static final int ERROR_FILE_NOT_FOUND = 1;
	public static final int ERROR_DEVICE_ADDRESS = 2;

	public DfuService() {
		super("DfuService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		String path = intent == null ? null : intent.getStringExtra(EXTRA_FILE_PATH);
		if (path == null || !new File(path).isFile()) {
			manager.sendBroadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_DATA, ERROR_FILE_NOT_FOUND));
			return;
		}
		if (intent.getStringExtra(EXTRA_DEVICE_ADDRESS) == null) {
			manager.sendBroadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_DATA, ERROR_DEVICE_ADDRESS));
			return;
		}
		for (int percent = 10; percent <= 100; percent += 10) {
			manager.sendBroadcast(new Intent(BROADCAST_PROGRESS).putExtra(EXTRA_DATA, percent)
					.putExtra(EXTRA_PART_CURRENT, 1).putExtra(EXTRA_PARTS_TOTAL, 1));
		}
	}
}
