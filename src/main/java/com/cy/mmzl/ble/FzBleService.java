/*
 * Runs as an Android service that scans for Bluetooth LE devices whose names start with "B" and
 * manages one GATT connection per device address. A timer fires every 6 s and asks the delegate
 * whether to scan; each scan it starts lasts 25 s and records results in the seen-device lists.
 * connect() only dials a device found since its last attempt, then drops it from the found list,
 * so every reconnect needs a fresh scan. The GATT callback keeps each BleDeviceInfo entry current
 * (connected flag, discovery stage, characteristics) and forwards events to FzBleDelegate;
 * characteristic reads are also sent as a broadcast. Serial numbers come from device names via
 * changePeeAlarmDevSN and are mapped to addresses through the seen-device list.
 */
package com.cy.mmzl.ble;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.cy.mmzl.utils.CYLog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint("NewApi")
public class FzBleService extends Service {
	
	private static String  TAG              = FzBleService.class.getName();
	/**
	 * Public and mutable; every debug log and the byte dumps in the write and notify callbacks run
	 * only while this is true.
	 */
	public static Boolean  IS_DEBUG         = true;
	/**
	 * Scan window in milliseconds (25 s) for the no-argument startScan, enforced by scanStopTimer.
	 */
	private static long    SCAN_TIME        = 25 * 1000;
	/**
	 * Timer period of 6 s, shorter than the 25 s scan, so most ticks find a scan running: a scan
	 * started at 0 s ends at 25 s, ticks at 6, 12, 18 and 24 s call onAutoConnect but startScan
	 * returns at once, and the tick at 30 s starts the next scan.
	 */
	private static int     TASK_TIME        = 6*1000;
	/**
	 * Set in onCreate, so getInstance returns null until the service has been created.
	 */
	private static FzBleService instance = null;
	public  static FzBleService getInstance(){
		return instance;
	}
	
	/**
	 * Both stay null when the device lacks the BLE feature; isBleEnable only checks that they are
	 * non-null.
	 */
	private BluetoothManager                  mBluetoothManager = null;
	private BluetoothAdapter                  mBluetoothAdapter = null;
	/**
	 * One entry per address, reused by later connect attempts. The GATT callback and the public
	 * read and write methods all work from this list. The lists are read and changed from the
	 * scan, GATT and timer threads as well as the main thread.
	 */
	private List<BleDeviceInfo>               mBleDeviceInfos = new CopyOnWriteArrayList<BleDeviceInfo>();
	/**
	 * Every matching device seen by any scan, never cleared in this class; getAddrBySN and
	 * getSNByAddr search it.
	 */
	private List<BluetoothDevice>             mBluetoothDevices = new CopyOnWriteArrayList<BluetoothDevice>();
	/**
	 * Devices whose connectGatt is pending. Each is removed on the next CONNECTED or DISCONNECTED
	 * callback, or when close or clearAll closes its gatt, and while it is listed connect()
	 * returns at once.
	 */
	private List<BluetoothDevice>             mDeviceConnecting = new CopyOnWriteArrayList<BluetoothDevice>();
	/**
	 * Devices seen since their last connect attempt; connect() dials only devices in this list and
	 * removes each one it dials.
	 */
	private List<BluetoothDevice>             mDeviceFound      = new CopyOnWriteArrayList<BluetoothDevice>();
	/**
	 * Built in initBle; shared by every connectGatt call, so each callback tells devices apart by
	 * gatt.getDevice().getAddress().
	 */
	private BluetoothGattCallback             mBluetoothGattCallback = null;
	private FzBleDelegate                     delegate;
	/**
	 * While this is non-null the timer-driven startScan() does nothing, and only startScan(long)
	 * scans.
	 */
	private FzBleScanDelegate                 mBleScanDelegate;
	/**
	 * Written by the timer threads and by callers of startScan and stopScan, hence volatile.
	 */
	private volatile boolean                  isScanning = false;
	//每隔6秒调用一次自动连接
	private Timer                             scanTimer = new Timer();
	/**
	 * Runs on the scanTimer thread; with no delegate set, every tick tries to scan.
	 */
	private TimerTask                         scanTask  = new TimerTask() {
		@Override
		public void run() {
			boolean shouldScan = true;
			if (delegate != null){
				shouldScan = delegate.onAutoConnect();
			}
			if(shouldScan){
				startScan();
			}
		}
	};
	/**
	 * Placeholders so stopScan can cancel something before any scan has run; a cancelled Timer
	 * cannot be rescheduled, so each startScan creates a new pair.
	 */
	private Timer                             scanStopTimer = new Timer();
	private TimerTask                         scanStopTask  = new TimerTask() {
		@Override
		public void run() {
			stopScan();
		}
	};
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service can only be started, not bound; callers reach it
		// through getInstance.
		return null;
	}
	@Override
	public void onCreate() {
		// instance and the Bluetooth objects are set before the timer is scheduled, because the
		// first tick has zero delay and can call startScan straight away.
		instance = this;
		initBle();
		scanTimer.schedule(scanTask, 0, TASK_TIME);
		super.onCreate();
	};
	@Override
	public void onDestroy() {
		// Stops the scan, cancels the timer so no later tick restarts one, then closes every gatt
		// through clearAll.
		stopScan();
		scanTimer.cancel();
		clearAll();
		super.onDestroy();
	}
	
	/** 
	 * 初始化蓝牙
	 */
	public void initBle(){
		//检查是否支持BLE
		if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
			// Without the feature, the manager, adapter and both callbacks stay null and
			// isBleEnable returns false.
			CYLog.e(TAG, "设备不支持蓝牙4.0");
		} else {
			if(mBluetoothManager == null){
				mBluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
				if(mBluetoothManager == null){
					CYLog.e(TAG, "手机不支持蓝牙BLE");
					return;
				}
			}
			// A disabled adapter is only logged; it is kept and the callbacks are still built.
			mBluetoothAdapter = mBluetoothManager.getAdapter();
			if(mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()){
				CYLog.e(TAG, "蓝牙适配器初始化失败");
			}
			mLeScanCallback = new LeScanCallback() {
				@Override
				public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
					// Only named devices starting with "B" are kept; the contains checks stop a
					// device that is advertising repeatedly from being added twice.
					if(device != null && !TextUtils.isEmpty(device.getName()) && device.getName().startsWith("B")){
						if( !mBluetoothDevices.contains(device) ){
							mBluetoothDevices.add(device);
						}
						if( !mDeviceFound.contains(device) ){
							mDeviceFound.add(device);
						}
						// Called for every matching advertisement, so the scan delegate may
						// receive the same device many times.
						if( mBleScanDelegate != null ){
							mBleScanDelegate.onDiscoverDevice(device, rssi, scanRecord);
						}
					}
				}
			};
			mBluetoothGattCallback = new BluetoothGattCallback() {
				@Override
				public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
					if( IS_DEBUG ){
						String state = "";
						switch (newState) {
						case BluetoothProfile.STATE_DISCONNECTED:
							state = "断开了";
							break;
						case BluetoothProfile.STATE_CONNECTING:
							state = "连接中……";
							break;
						case BluetoothProfile.STATE_CONNECTED:
							state = "连接上了";
							break;
						case BluetoothProfile.STATE_DISCONNECTING:
							state = "断开连接中……";
							break;
						}	
						CYLog.e(TAG, gatt.getDevice().getName()+"进入了方法：onConnectionStateChange，状态："+status+", 连接状态："+state);
					}
					// Refreshes the address and SN on the entry that connect() made; devices
					// without an entry are still reported to the delegate.
					String devAddr = gatt.getDevice().getAddress();
					BleDeviceInfo bleDeviceInfo = getBleDeviceInfoByAddr(devAddr);
					if(bleDeviceInfo != null){
						bleDeviceInfo.setDevAddr(devAddr);
						bleDeviceInfo.setDevSn(changePeeAlarmDevSN(gatt.getDevice().getName()));
						updateBleDeviceInfoByAddr(devAddr, bleDeviceInfo);
					}
					if(newState == BluetoothProfile.STATE_CONNECTED){
						// A successful connection is treated as connected only when
						// discoverServices starts; discovery stage 1 marks "connected, services
						// not yet discovered", which connect() later uses to spot a stalled link.
						if(status == BluetoothGatt.GATT_SUCCESS){
							//开始发现服务
							if(!gatt.discoverServices()){
								if ( IS_DEBUG ) CYLog.e(TAG, gatt.getDevice().getName()+ "call gatt.discoverServices() failed ...");
								if(bleDeviceInfo != null){
									bleDeviceInfo.setConnected(false);
									updateBleDeviceInfoByAddr(devAddr, bleDeviceInfo);
								}
								// A failed discovery start is reported as a disconnect, even
								// though the link is up.
								if(delegate != null) delegate.onDeviceDisConnected(gatt, status);
							} else {
								if ( IS_DEBUG ) CYLog.e(TAG, gatt.getDevice().getName()+ "call gatt.discoverServices() success ...");
								if(bleDeviceInfo != null){
									bleDeviceInfo.setConnected(true);
									bleDeviceInfo.setDiscoverServiceStatus(1);
									updateBleDeviceInfoByAddr(devAddr, bleDeviceInfo);
								}
								if(delegate != null) delegate.onDeviceConnected(gatt, status);
							}
						} else{
							if(bleDeviceInfo != null){
								bleDeviceInfo.setConnected(false);
								updateBleDeviceInfoByAddr(devAddr, bleDeviceInfo);
							}
							if(delegate != null) delegate.onDeviceDisConnected(gatt, status);
						}
						// Clearing the pending flag on either outcome lets the next connect() call
						// for this device try again.
						if(mDeviceConnecting.contains(gatt.getDevice())){
							mDeviceConnecting.remove(gatt.getDevice());
						}
					} else if(newState == BluetoothProfile.STATE_DISCONNECTED){
						if(bleDeviceInfo != null){
							bleDeviceInfo.setConnected(false);
							updateBleDeviceInfoByAddr(devAddr, bleDeviceInfo);
						}
						if(delegate != null) delegate.onDeviceDisConnected(gatt, status);
						if(mDeviceConnecting.contains(gatt.getDevice())){
							mDeviceConnecting.remove(gatt.getDevice());
						}
					}
				}
				@Override
				public void onServicesDiscovered(BluetoothGatt gatt, int status) {
					if ( IS_DEBUG ) CYLog.e(TAG, gatt.getDevice().getName()+ "进入了方法：onServicesDiscovered，状态："+status);
					String devAddr = gatt.getDevice().getAddress();
					// On success the entry moves to discovery stage 2 and caches the service and
					// its write, notify and read characteristics that the public read and write
					// methods use.
					if(status == BluetoothGatt.GATT_SUCCESS){
						//初始化读写service
						BleDeviceInfo bleDeviceInfo = getBleDeviceInfoByAddr(devAddr);
						if(bleDeviceInfo != null){
							bleDeviceInfo.setDiscoverServiceStatus(2);
							// If the service is missing, the service field becomes null while the
							// three characteristic fields keep their earlier values.
							BluetoothGattService bluetoothGattService = gatt.getService(UUID.fromString(BleConstants.BLE_UUID_SERVICE));
							bleDeviceInfo.setService(bluetoothGattService);
							if( bluetoothGattService != null ){
								BluetoothGattCharacteristic writeCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString(BleConstants.BLE_UUID_CHARACTERISTIC_WRITE));
								bleDeviceInfo.setWriteCharacteristic(writeCharacteristic);
							}
							if( bluetoothGattService != null ){
								BluetoothGattCharacteristic notifyCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString(BleConstants.BLE_UUID_CHARACTERISTIC_INDICATION));
								bleDeviceInfo.setNotifyCharacteristic(notifyCharacteristic);
							}
							if( bluetoothGattService != null ){
								BluetoothGattCharacteristic readCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString(BleConstants.BLE_UUID_CHARACTERISTIC_READ));
								bleDeviceInfo.setReadCharacteristic(readCharacteristic);
							}
							updateBleDeviceInfoByAddr(devAddr, bleDeviceInfo);
						}
					}
					// The delegate is told whatever the status, including failures.
					if(delegate != null) delegate.onServicesDiscovered(gatt, status);
				}
				@Override
				public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
					if ( IS_DEBUG ){
						// The dump joins signed byte values, for example {1, -2} becomes "1,-2,".
						StringBuffer sb = new StringBuffer();
						byte[] bleData =characteristic.getValue();
						for(int i = 0; i < bleData.length; i++){
							sb.append(bleData[i]);
							sb.append(",");
						}
						CYLog.e(TAG, gatt.getDevice().getName()+ "进入了方法：onCharacteristicWrite，状态："+status+",写出的数据："+sb.toString());
					}
					if(delegate != null) delegate.onCharacteristicWrite(gatt, characteristic, status);
				}
				@Override
				public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
					if ( IS_DEBUG ) CYLog.e(TAG, gatt.getDevice().getName()+ "进入了方法：onCharacteristicRead，状态："+status);
					if(delegate != null) delegate.onCharacteristicRead(gatt, characteristic, status);
					// Read results go both to the delegate and out as a broadcast carrying the
					// status, the value, the device SN and the address.
					Intent intent = new Intent();
					BleBCData bleBCData = new BleBCData();
					bleBCData.setData(characteristic.getValue());
					bleBCData.setDevSN(changePeeAlarmDevSN(gatt.getDevice().getName()));
					String devAddr = gatt.getDevice().getAddress();
					bleBCData.setDeviceAddress(devAddr);
					intent.putExtra(BleConstants.STATUS, status);
					intent.putExtra(BleConstants.BC_BLE_DATA, bleBCData);
					intent.setAction(BleConstants.BC_BLE_ACTION_DATA_READ);
					sendBroadcast(intent);
				}
				@Override
				public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
					if ( IS_DEBUG ) CYLog.e(TAG, gatt.getDevice().getName()+ "进入了方法：onReadRemoteRssi，状态："+status+",信号："+rssi);
					if(delegate != null) delegate.onReadRemoteRssi(gatt, rssi, status);
				}
				@Override
				public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
					if ( IS_DEBUG ){
						StringBuffer sb = new StringBuffer();
						byte[] bleData =characteristic.getValue();
						for(int i = 0; i < bleData.length; i++){
							sb.append(bleData[i]);
							sb.append(",");
						}
						CYLog.e(TAG, gatt.getDevice().getName()+ "进入了方法：onCharacteristicChanged,读到数据："+sb.toString());
					}
					if(delegate != null) delegate.onCharacteristicChanged(gatt, characteristic);
				}
				@Override
				public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
					// These four callbacks only log; descriptor-write results from
					// setCharacteristicNotification end here.
					if ( IS_DEBUG ) CYLog.e(TAG, gatt.getDevice().getName()+ "进入了方法：onMtuChanged，状态："+status);
				}
				@Override
				public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
					if ( IS_DEBUG ) CYLog.e(TAG, gatt.getDevice().getName()+ "进入了方法：onReliableWriteCompleted，状态："+status);
				}
				@Override
				public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
					if ( IS_DEBUG ) CYLog.e(TAG, gatt.getDevice().getName()+ "进入了方法：onDescriptorRead，状态："+status);
				}
				@Override
				public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
					if ( IS_DEBUG ) CYLog.e(TAG, gatt.getDevice().getName()+ "进入了方法：onDescriptorWrite，状态："+status);
				}
			};
		}
	}
	
	/** 
	 * 蓝牙是否可用
	 */
	public Boolean isBleEnable(){
		// True only means the manager and adapter objects exist; it does not check that the
		// adapter is enabled.
		if(mBluetoothManager == null || mBluetoothAdapter == null){
			return false;
		} else{
			return true;
		}
	}
	
	/**
	 * Does nothing for an empty address or when BLE is unavailable; connection results arrive
	 * later through mBluetoothGattCallback.
	 */
	public void connect(String devAddr){
		if( IS_DEBUG ) {
			CYLog.e(TAG, "进入 connect(), deviceAddress = "+devAddr);
		}
		if(!TextUtils.isEmpty(devAddr) && isBleEnable()){
			final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(devAddr);
			if( device == null ){
				if( IS_DEBUG ) {
					CYLog.e(TAG, "device == null");
				}
				return;
			}
			BleDeviceInfo bleDeviceInfo = getBleDeviceInfoByAddr(devAddr);
			// A device not seen since its last attempt is never dialled; a caller must scan first.
			// The only work here is tearing down an entry stuck at discovery stage 1.
			if(!mDeviceFound.contains(device)){
				//需要重新scan找到device
				if( IS_DEBUG ) {
					CYLog.e(TAG, "device isn't found, deviceAddress = "+devAddr);
				}
				if( bleDeviceInfo != null && bleDeviceInfo.isConnected() && bleDeviceInfo.getDiscoverServiceStatus() == 1){
					//已连接不是正常状态，没有找到服务
					if( IS_DEBUG ) {
						CYLog.e(TAG, "gatt not found service, disconnect it, deviceAddress = "+devAddr);
					}
					if( bleDeviceInfo.getGatt() != null ){
						bleDeviceInfo.getGatt().disconnect();
						bleDeviceInfo.getGatt().close();
						// A closed gatt gets no disconnect callback, so its state is set here.
						bleDeviceInfo.setConnected(false);
						// The delegate receives the gatt that was just closed, with GATT_SUCCESS
						// as the status.
						if(delegate != null) delegate.onDeviceDisConnected(bleDeviceInfo.getGatt(), BluetoothGatt.GATT_SUCCESS);
					}
				}
			} else {
				// A second call while connectGatt is pending returns, so one device never has two
				// pending connections.
				if(mDeviceConnecting.contains(device) ){
					//正在连接，返回
					if ( IS_DEBUG ) CYLog.e(TAG, device.getName()+" 正在连接，返回");
					return;
				} else {
					// An entry that already has a gatt is reused: a connected one needs nothing,
					// while a disconnected one has its old gatt closed before the new gatt
					// replaces it.
					if( bleDeviceInfo != null && bleDeviceInfo.getGatt() != null ){
						if( bleDeviceInfo.isConnected() ){
							//已经处于连接，不用连接
							if ( IS_DEBUG ) CYLog.e(TAG, device.getName()+" 已连接，返回");	
							return;
						} else {
							//需要先disconnect
							bleDeviceInfo.getGatt().disconnect();
							bleDeviceInfo.getGatt().close();
						}
					} else {
						bleDeviceInfo = new BleDeviceInfo();
						bleDeviceInfo.setDevAddr(devAddr);
					}
				}
				if ( IS_DEBUG ) CYLog.e(TAG, device.getName()+" 开始连接...");
				// Marked pending before connectGatt so the callback, which can fire on another
				// thread, finds it and clears it.
				mDeviceConnecting.add(device);
				// autoConnect is false, so this is a direct connection attempt rather than a
				// background one.
				BluetoothGatt bluetoothGatt = device.connectGatt(this, false, mBluetoothGattCallback);
				bleDeviceInfo.setGatt(bluetoothGatt);
				// Stage 0 means the connection has been requested but not yet reported.
				bleDeviceInfo.setDiscoverServiceStatus(0);
				addBleDeviceInfoByAddr(bleDeviceInfo);
				// Removal forces a fresh scan before this device can be dialled again.
				mDeviceFound.remove(device); //连接中的device需要重新扫描后才能重新连接
			}
		}
	}
	
	public void connectByDevSn(String devSN){
		// An unknown SN maps to "", and connect() then returns without doing anything.
		String devAddr = getAddrBySN(devSN);
		connect(devAddr);
	}
	
	/**
	 * Closes without disconnect() and drops the entry, so later read and write calls for this
	 * address return false. A pending connect ends with it, as no callback reaches a closed gatt.
	 */
	public void close(String devAddr){
		// A missing address, missing BLE, or an entry with no gatt leaves everything unchanged.
		if(!TextUtils.isEmpty(devAddr) && isBleEnable()){
			BleDeviceInfo bleDeviceInfo = getBleDeviceInfoByAddr(devAddr);
			if( bleDeviceInfo != null && bleDeviceInfo.getGatt() != null ){
				bleDeviceInfo.getGatt().close();
				mDeviceConnecting.remove(bleDeviceInfo.getGatt().getDevice());
				removeBleDeviceInfoByAddr(devAddr);
			}
		}
	}

	public void closeBySn(String devSN){
		String devAddr = getAddrBySN(devSN);
		close(devAddr);
	}
	
	/**
	 * Despite the name, this asks the system for its currently connected GATT devices and compares
	 * their addresses; it does not look at this class's own lists.
	 */
	public boolean isConnecting(String devAddr){
		boolean isConnected = false;
		if( null != mBluetoothManager && !TextUtils.isEmpty(devAddr) ){
			List<BluetoothDevice> connectGattDevices = mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
			for(int index = 0;index < connectGattDevices.size();index++){
				String address = connectGattDevices.get(index).getAddress();
				if(address.equals(devAddr)){
					isConnected = true;
					break;
				}
			}
		}
		return isConnected;
	}

	/**
	 * Compares the SN of each system-connected device; the first connected device whose SN comes
	 * out empty ends the loop with the address-based check for devSN.
	 */
	public boolean isConnectingByDevSN(String devSN){
		boolean isConnected = false;
		if( null != mBluetoothManager && !TextUtils.isEmpty(devSN) ){
			List<BluetoothDevice> connectGattDevices = mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
			for(int index = 0;index < connectGattDevices.size();index++){
				BluetoothDevice bluetoothDevice = connectGattDevices.get(index);
				String connectedDeviceSN = changePeeAlarmDevSN(bluetoothDevice.getName());
				if(TextUtils.isEmpty(connectedDeviceSN)){
					return isConnecting(getAddrBySN(devSN));
				}
				if(connectedDeviceSN.equals(devSN)){
					isConnected = true;
					break;
				}
			}
		}
		return isConnected;
	}

	/**
	 * The RSSI value arrives later in onReadRemoteRssi and is passed to the delegate.
	 */
	public void readRssi(String devAddr){
		if(!TextUtils.isEmpty(devAddr) && isBleEnable()){
			BleDeviceInfo bleDeviceInfo = getBleDeviceInfoByAddr(devAddr);
			if(bleDeviceInfo != null && bleDeviceInfo.getGatt() != null){
				bleDeviceInfo.getGatt().readRemoteRssi();
			}
		}
	}

	public void readRssiBySn(String devSN){
		String devAddr = getAddrBySN(devSN);
		readRssi(devAddr);
	}

	/**
	 * Needs services already discovered so the notify characteristic is cached; enables
	 * notification locally, then writes the caller's descriptor value, whose result is only logged
	 * in onDescriptorWrite.
	 */
	public void setCharacteristicNotification(String devAddr , byte[] bluetoothGattDescriptorValue){
		if(!TextUtils.isEmpty(devAddr) && isBleEnable()){
			BleDeviceInfo bleDeviceInfo = getBleDeviceInfoByAddr(devAddr);
			BluetoothGatt bluetoothGatt = bleDeviceInfo != null ? bleDeviceInfo.getGatt() : null;
			BluetoothGattCharacteristic notifyCharacteristic = bleDeviceInfo != null ? bleDeviceInfo.getNotifyCharacteristic() : null;
			if(bleDeviceInfo != null && bluetoothGatt != null && notifyCharacteristic != null){
				//激活读取通知
				bluetoothGatt.setCharacteristicNotification(notifyCharacteristic, true);
				BluetoothGattDescriptor descriptorNotify = notifyCharacteristic.getDescriptor(UUID.fromString(BleConstants.BLE_UUID_CHARACTERISTIC_CONFIG));
				descriptorNotify.setValue(bluetoothGattDescriptorValue);
				bluetoothGatt.writeDescriptor(descriptorNotify);
			}
		}
	}
	/**
	 * Returns true only when enabling locally, setting the descriptor value and queuing the write
	 * all succeed; true writes the indication value and false writes the disable value.
	 */
	private boolean setCharacteristicIndication(BluetoothGatt bluetoothGatt ,BluetoothGattCharacteristic characteristic , boolean feature){
		boolean content = false;
		if(bluetoothGatt.setCharacteristicNotification(characteristic, feature)){
			BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString(BleConstants.BLE_UUID_CHARACTERISTIC_CONFIG));
			if(clientConfig != null){
				//激活或者关闭读取通知
				if(feature){
					content = clientConfig.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
				}else{
					content = clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				}
				if(content){
					content = bluetoothGatt.writeDescriptor(clientConfig);
				}
			}
		}
		return content;
	}
	/**
	 * 写特征
	 * @return 写成功 true， 写失败 false
	 */
	public boolean writeCharacteristic(String devAddr ,byte[] writeData ){
		boolean isSuccess = false;
		if(!TextUtils.isEmpty(devAddr) && isBleEnable()){
			BleDeviceInfo bleDeviceInfo = getBleDeviceInfoByAddr(devAddr);
			BluetoothGatt bluetoothGatt = bleDeviceInfo != null ? bleDeviceInfo.getGatt() : null;
			BluetoothGattCharacteristic writeCharacteristic = bleDeviceInfo != null ? bleDeviceInfo.getWriteCharacteristic() : null;
			if(bleDeviceInfo != null && bluetoothGatt != null && writeCharacteristic != null){
				writeCharacteristic.setValue(writeData);
				isSuccess = bluetoothGatt.writeCharacteristic(writeCharacteristic);
			}
		}
		return isSuccess;
	}
	
	/**
	 * The value arrives in onCharacteristicRead, which forwards it to the delegate and broadcasts
	 * it.
	 */
	public boolean readCharacteristic(String devAddr){
		boolean isSuccess = false;
		if(!TextUtils.isEmpty(devAddr) && isBleEnable()){
			BleDeviceInfo bleDeviceInfo = getBleDeviceInfoByAddr(devAddr);
			BluetoothGatt bluetoothGatt = bleDeviceInfo != null ? bleDeviceInfo.getGatt() : null;
			BluetoothGattCharacteristic readCharacteristic = bleDeviceInfo != null ? bleDeviceInfo.getReadCharacteristic() : null;
			if(bleDeviceInfo != null && bluetoothGatt != null && readCharacteristic != null){
				isSuccess = bluetoothGatt.readCharacteristic(readCharacteristic);
			}
		}
		return isSuccess;
	}

	/**
	 * 根据设备SN从mBluetoothDevices找到对应的MAC地址
	 * @param devSN	需转换的SN
	 * @return MAC地址字符串， 未找到返回空字符串""
	 */
	public String getAddrBySN(String devSN){
		for(int i = 0; i < mBluetoothDevices.size(); i++){
			BluetoothDevice bleDevice = mBluetoothDevices.get(i);
			String devSnTemp =  changePeeAlarmDevSN(bleDevice.getName());
			if(devSnTemp.equals(devSN)){
				return bleDevice.getAddress();
			}
		}
		return "";
	}
	
	/**
	 * 根据设备MAC地址从mBluetoothDevices找到对应的SN
	 * @param addr 	需转换的MAC地址
	 * @return SN， 未找到返回空字符串""
	 */
	public String getSNByAddr(String addr){
		for(int i = 0; i < mBluetoothDevices.size(); i++){
			BluetoothDevice bleDevice = mBluetoothDevices.get(i);
			if(bleDevice.getAddress().equals(addr)){
				String devSnTemp =  changePeeAlarmDevSN(bleDevice.getName());
				return devSnTemp;
			}
		}
		return "";
	}
	
	/**
	 * 根据MAC地址删除里面的mBleDeviceInfos
	 * @param addr 	设备MAC地址
	 */
	private void removeBleDeviceInfoByAddr(String addr){
		for(int i = 0; i < mBleDeviceInfos.size(); i++){
			if(addr.equals(mBleDeviceInfos.get(i).getDevAddr())){
				mBleDeviceInfos.remove(mBleDeviceInfos.get(i));
				return;
			}
		}
	}

	/**
	 * @param newBleDeviceInfo 	BleDeviceInfo对象
	 */
	private void addBleDeviceInfoByAddr(BleDeviceInfo newBleDeviceInfo){
		if(!mBleDeviceInfos.contains(newBleDeviceInfo)){
			mBleDeviceInfos.add(newBleDeviceInfo);
		}
	}
	
	/**
	 * @param addr		设备MAC地址
	 * @param newBleDeviceInfo 	BleDeviceInfo对象
	 */
	private void updateBleDeviceInfoByAddr(String addr, BleDeviceInfo newBleDeviceInfo){
		for(int i = 0; i < mBleDeviceInfos.size(); i++){
			BleDeviceInfo blDeviceInfo = mBleDeviceInfos.get(i);
			if(addr.equals(blDeviceInfo.getDevAddr())){
				mBleDeviceInfos.set(i, newBleDeviceInfo);
			}
		}
	}
	
	/**
	 * 根据设备MAC地址从mBleDeviceInfos找到对应的BleDeviceInfo
	 * @param addr 	设备MAC地址
	 * @return BleDeviceInfo 对象， 未找到返回为null
	 */
	public BleDeviceInfo getBleDeviceInfoByAddr(String addr){
		if(!TextUtils.isEmpty(addr)){
			for(BleDeviceInfo bleDeviceInfo : mBleDeviceInfos){
				if(addr.equals(bleDeviceInfo.getDevAddr())){
					return bleDeviceInfo;
				}
			}
		}
		return null;
	}
	
	/** 
	 * 设置ble代理
	 */
	public void setDelegate(FzBleDelegate delegate){
		this.delegate = delegate;
	}
	
	/**
	 * Only the per-connection entries and pending connects are dropped. The seen-device lists
	 * stay, so SN lookups keep working.
	 */
	public void clearAll(){
		for(BleDeviceInfo bleDeviceInfo : mBleDeviceInfos){
			if(bleDeviceInfo != null && bleDeviceInfo.getGatt() != null){
				bleDeviceInfo.getGatt().close();
			}
		}
		mBleDeviceInfos.clear();
		mDeviceConnecting.clear();
	};
	
	/** 
	 * 设置扫描代理
	 */
	public void setFzBleScanDelegate(FzBleScanDelegate fzBleScanDelegate){
		// Stopping first means the outgoing delegate receives onStopScan for any scan in progress.
		stopScan();
		mBleScanDelegate = fzBleScanDelegate;
	}
	
	/** 
	 * 开始扫描
	 */
	public void startScan(){
		// Skips the scan while one is running, while a scan delegate is set, or without BLE;
		// onStartScan is never called here, as any scan delegate would have blocked the scan.
		if (!isScanning && mBleScanDelegate == null && isBleEnable()) {
			if( IS_DEBUG ) {
				CYLog.e(TAG, "开始扫描");
			}
			scanStopTimer = new Timer();
			scanStopTask  = new TimerTask() {
				@Override
				public void run() {
					stopScan();
				}
			};
			scanStopTimer.schedule(scanStopTask, SCAN_TIME);
			isScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		}
	};
	/** 
	 * 开始扫描
	 */
	public void startScan(long delay){
		// Any running scan is stopped first, so a call replaces the current scan; delay is the
		// scan length in milliseconds, and a scan delegate does not block this version.
		stopScan();//先停止上一次扫描
		if (!isScanning && isBleEnable()) {
			if( IS_DEBUG ) {
				CYLog.e(TAG, "开始扫描");
			}
			scanStopTimer = new Timer();
			scanStopTask  = new TimerTask() {
				@Override
				public void run() {
					stopScan();
				}
			};
			scanStopTimer.schedule(scanStopTask, delay);
			if(mBleScanDelegate != null){
				mBleScanDelegate.onStartScan();
			}
			isScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		}
	};
	
	/** 
	 * 停止扫描
	 */
	public void stopScan(){
		// Runs whether or not a scan is active, so onStopScan can reach the delegate more than
		// once; it is also called from the stop timer's own thread, where cancelling that timer is
		// allowed.
		if( IS_DEBUG ) {
			CYLog.e(TAG, "结束扫描");
		}
		isScanning = false;
		scanStopTask.cancel();
		scanStopTimer.cancel();
		if(mBleScanDelegate != null){
			mBleScanDelegate.onStopScan();
		}
		if(mBluetoothAdapter != null) mBluetoothAdapter.stopLeScan(mLeScanCallback);
	};
	
	/**
	 * Field initializers run before onCreate, so this null does not overwrite the callback that
	 * initBle assigns.
	 */
	private LeScanCallback mLeScanCallback = null;
	/** 
	 * 将设备名转换为SN：前两个字符替换为"BN"，名称为空时返回""
	 */
	public static String changePeeAlarmDevSN(String bluetoothDeviceName){
		// Replaces the first two characters with "BN", for example "BX5678" becomes "BN5678"; a
		// null or empty name gives "".
		return TextUtils.isEmpty(bluetoothDeviceName) ? "" : "BN" + bluetoothDeviceName.substring(2);
	}
	
}
