/*
 * Wraps a timed Bluetooth LE scan. startScan records the adapter, listener and optional Activity,
 * starts startLeScan and posts a Runnable that ends the scan after the given period. Results reach
 * the listener through foundDevice, on the Activity's UI thread when one was given and on the
 * callback thread otherwise. A timeout ends with scanEnd, while an earlier stopScan removes the
 * pending Runnable and reports scanStop, so a started scan reports only one of the two.
 */
package com.cy.mmzl.ble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

@SuppressLint("NewApi")
public class BleScan {
	/** 搜寻BLE终端  */
	private BluetoothAdapter mBluetoothAdapter;
	/** 是否正在搜索设备 */
	private boolean isScanning = false; 

	private Handler mHandler;

	private OnBleScanListener mListener;
	private Activity activity; // 不为空时，扫描结果在该activity的UI线程中回调

	/**
	 * 开始扫描
	 * @param context
	 * @param bluetoothAdapter 通过BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();获得
	 * @param scanPeriod 单位毫秒
	 * @param listener
	 */
	public void startScan(Activity context,BluetoothAdapter bluetoothAdapter,long scanPeriod,OnBleScanListener listener) {
		// These fields are replaced even when a scan is already running, so later results go to
		// the newest listener and activity without restarting the scan.
		activity = context;
		mBluetoothAdapter = bluetoothAdapter;
		mListener = listener;
		//如果盒子未开始扫描则开始搜索连接端
		if (!isScanning) {
			try{
				// A Handler built with no arguments binds to the calling thread's Looper, so the
				// timeout Runnable runs on that thread.
				mHandler = new Handler();
			}catch (Exception e) {
				e.printStackTrace();
			}
			//开始扫描，scanPeriod毫秒后停止
			mHandler.postDelayed(mRun, scanPeriod);
			isScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
			mListener.scanStart();
		}
	}
	/**
	 * 开始扫描
	 * @param bluetoothAdapter 通过BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();获得
	 * @param scanPeriod 单位毫秒
	 * @param listener
	 **/
	public void startScan(BluetoothAdapter bluetoothAdapter,long scanPeriod,OnBleScanListener listener) {
		startScan(null, bluetoothAdapter, scanPeriod, listener);
	}

	//停止扫描
	public void stopScan() {
		if (isScanning) {
			isScanning = false;
			mHandler.removeCallbacks(mRun);
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mListener.scanStop();
		}
	}

	//扫描时间到后停止扫描
	private Runnable mRun = new Runnable() {
		// Passes the same callback object that startLeScan received, which stopLeScan needs in
		// order to end that scan.
		@Override
		public void run() {
			isScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mListener.scanEnd();
		}
	};

	//搜索到设备后回调函数
	private BluetoothAdapter.LeScanCallback mLeScanCallback =  new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice bluetoothDevice, final int rssi,final byte[] scanRecord) {
			if (activity == null) {
				foundDevice(bluetoothDevice, rssi, scanRecord);
			}else{
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						foundDevice(bluetoothDevice, rssi, scanRecord);
					}
				});
			}
		}
	};

	private void foundDevice(BluetoothDevice bluetoothDevice, int rssi,byte[] scanRecord){
		mListener.foundDevice(bluetoothDevice,rssi,scanRecord);
	}

	/**
	 * scan device callback
	 */
	public interface OnBleScanListener {
		void scanStart();
		void foundDevice(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord);
		void scanEnd();
		void scanStop();
	}
}
