/*
 * Scans for BLE devices through the shared FzBleService, lists those whose name starts with "B",
 * and binds a tapped device to the baby id from the intent. The activity registers itself as the
 * service's scan delegate in fzOnCreate and clears it in onDestroy. The service reports scan
 * start, each discovered device and scan stop through three callbacks, and each one moves its work
 * onto the UI thread. initBle checks for BLE support, asks the system to enable Bluetooth when it
 * is off, and the scan then starts from onActivityResult. The stop_scan button either stops the
 * running scan or starts a new one, depending on isScaning.
 */
package com.cy.mmzl.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.cy.mmzl.R;
import com.cy.mmzl.ble.FzBleScanDelegate;
import com.cy.mmzl.ble.FzBleService;
import com.cy.mmzl.http.JSONParams;
import com.cy.mmzl.http.MotherCallBack;
import com.cy.mmzl.http.MotherHttpReq;
import com.cy.mmzl.utils.Config;
import com.cy.mmzl.view.EmptyView;
import com.fz.adapter.BaseAdapterHelper;
import com.fz.adapter.QuickAdapter;
import com.fz.afinal.annotation.view.ViewInject;
import com.fz.afinal.http.FzHttpResponse;
import com.fz.pulltorefresh.library.PullToRefreshBase;
import com.fz.pulltorefresh.library.PullToRefreshListView;
import com.fz.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 设备列表
 */
@SuppressLint("NewApi")
public class DeviceMgrActivity extends MotherActivity implements
		FzBleScanDelegate {

	@ViewInject(id = R.id.scan_bar)
	private ImageView mScanBar;
	@ViewInject(id = R.id.stop_scan, click = "onClick")
	private Button mStop;

	@ViewInject(id = R.id.listview)
	private PullToRefreshListView mDisplay;
	@ViewInject(id = R.id.emptyview)
	private EmptyView mEmptyView;
	/**
	 * Timeout in milliseconds passed to FzBleService.startScan.
	 */
	private static final int SCAN_TIME = 30000; // 蓝牙搜索的超时时间30s

	private Animation hyperspaceJumpAnimation;// 动画
	private static final int REQUEST_ENABLE_BT = 1;

	private MotherHttpReq mReq;

	private QuickAdapter<BluetoothDevice> mAdapter;

	private BluetoothAdapter mBluetoothAdapter;

	private String mCurrentBabyId;

	/**
	 * Backing list shared by the adapter, the item-click handler and the discovery callback.
	 */
	private List<BluetoothDevice> mBluetoothDevices = new ArrayList<BluetoothDevice>();

	/**
	 * Set only by onStartScan and onStopScan, so it follows the service's reports rather than the
	 * button's own calls.
	 */
	private boolean isScaning;

	@Override
	protected void fzOnCreate(Bundle arg0) {
		setContentView(R.layout.activity_device_mgr);
		mCurrentBabyId = getIntent().getStringExtra("babyId");
		// Pull-to-refresh is turned off because rows come only from scan results.
		mDisplay.setMode(PullToRefreshBase.Mode.DISABLED);
		FzBleService.getInstance().setFzBleScanDelegate(DeviceMgrActivity.this);// 设置ble蓝牙扫描代理
		hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this,
				R.anim.rotation_anim);// 设置动画

		mReq = new MotherHttpReq();
	}

	@Override
	protected void initView() {
		initBle();

		mAdapter = new QuickAdapter<BluetoothDevice>(DeviceMgrActivity.this,
				R.layout.item_device_mgr_list, mBluetoothDevices) {
			@Override
			protected void convert(BaseAdapterHelper helper,
					BluetoothDevice item) {
				// The row shows the name after FzBleService.changePeeAlarmDevSN, the same
				// converted value later sent as devsn and devname.
				helper.setText(R.id.device_name,
						FzBleService.changePeeAlarmDevSN(item.getName()));
			}

		};

		mDisplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// position - 1 skips the list's leading header row: the first device arrives as
				// position 1 and maps to index 0.
				JSONParams params = new JSONParams(true);
				params.put("babyid", mCurrentBabyId);
				params.put("devsn", FzBleService
						.changePeeAlarmDevSN(mBluetoothDevices.get(position - 1)
								.getName()));
				params.put("devaddress", mBluetoothDevices.get(position - 1)
						.getAddress());
				params.put("devname", FzBleService
						.changePeeAlarmDevSN(mBluetoothDevices.get(position - 1)
								.getName()));

				mReq.post(Config.BINDDEVICE, params,
						new MotherCallBack<String>(DeviceMgrActivity.this, true) {

							@Override
							public void onSuccess(FzHttpResponse<String> response) {
								super.onSuccess(response);
								try {
									JSONObject object = new JSONObject(response
											.getResponseString());
									// On flag "0" the server's msg is shown and the screen closes;
									// any other flag shows a fixed failure message and stays open.
									if (object.getString("flag").equals("0")) {
										ToastUtils.showLongToast(object.getString("msg"));
										finish();
									} else {
										ToastUtils.showLongToast("设备绑定失败");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
							}
						});

			}
		});

		super.initView();

		mDisplay.setAdapter(mAdapter);
		mEmptyView.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		// 添加设备到listView
		mAdapter.replaceAll(mBluetoothDevices);
		mAdapter.notifyDataSetChanged();
		super.initData();
	}

	private void initBle() {
		// Without BLE only a toast is shown: no scan starts and mBluetoothAdapter stays null.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(DeviceMgrActivity.this, "您的设备不支持蓝牙4.0",
					Toast.LENGTH_SHORT).show();
		} else {
			final BluetoothManager bluetoothManager = 
					(BluetoothManager) getSystemService(DeviceMgrActivity.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
			// A missing adapter and a disabled adapter both lead to the system enable request
			// instead of a scan.
			if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {// 检查蓝牙是否开启
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			} else {// 已开启蓝牙
				scanLeDevice();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 用户取消开启蓝牙时不做处理
		if (requestCode != REQUEST_ENABLE_BT
				|| resultCode != Activity.RESULT_CANCELED) {
			// Any other result, including other request codes, starts a scan, and super is called
			// only in this branch.
			scanLeDevice();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 开启bletooth扫描
	 */
	private void scanLeDevice() {
		// A new empty list per scan means earlier results vanish the next time initData rebinds
		// the adapter.
		mBluetoothDevices = new ArrayList<BluetoothDevice>();
		if (FzBleService.getInstance() != null)
			FzBleService.getInstance().startScan(SCAN_TIME);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stop_scan:
			// While a scan is running the button stops it and refreshes the list; otherwise it
			// repeats the full BLE check, which may ask to enable Bluetooth again.
			if (isScaning) {
				FzBleService.getInstance().stopScan();
				mScanBar.setAnimation(null);
				initData();
			} else {
				initBle();
			}
			break;

		default:
			break;
		}
	}

	/*
	 * 释放扫描代理
	 */
	@Override
	protected void onDestroy() {
		// Clearing the delegate stops later scan reports from reaching this destroyed activity.
		FzBleService.getInstance().setFzBleScanDelegate(null);// 释放代理
		mScanBar.setAnimation(null);
		super.onDestroy();
	}

	/**
	 * 当扫描到名称以"B"开头的设备时，将其添加到设备列表中。
	 */

	@Override
	public void onDiscoverDevice(final BluetoothDevice device, int rssi, byte[] recordData) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (device != null) {
					if (!TextUtils.isEmpty(device.getName())) {
						if (device.getName().startsWith("B")) {
							// contains relies on BluetoothDevice equality by hardware address, so
							// repeated advertisements from one device add a single row, and each
							// new device triggers a rebind through initData.
							if (!mBluetoothDevices.contains(device)) {
								mBluetoothDevices.add(device);
								initData(); // 添加设备到listView
							}
						}
					}
				}
			}
		});
	}

	@Override
	public void onStopScan() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The animation is cleared and the button text is reset, so the next press of
				// stop_scan starts a new scan.
				mScanBar.setAnimation(null);
				isScaning = false;
				mStop.setText("开始");
			}
		});
		
	}

	@Override
	public void onStartScan() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mScanBar.startAnimation(hyperspaceJumpAnimation);
				isScaning = true;
				mStop.setText("停止");
			}
		});
		
	}
}
