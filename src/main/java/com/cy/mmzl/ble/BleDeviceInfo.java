/*
 * A mutable per-device record of a Bluetooth GATT connection. It holds the handle, address,
 * connected flag, discovery stage, and the service with its write, notify and read
 * characteristics. Every field starts null, false or 0 and changes only through its setter.
 * Nothing here checks that the stage and characteristics are consistent.
 */
package com.cy.mmzl.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

/**
 * The connection state FzBleService keeps for one device. discoverServiceStatus: 0 connect
 * started, 1 service discovery requested, 2 services found.
 */
public class BleDeviceInfo {
	/**
	 * The GATT handle is stored as given; this class never connects, closes or disconnects it.
	 */
	private BluetoothGatt gatt;
	private String devAddr;
	private String devSn;
	/**
	 * False until set. It is stored separately from discoverServiceStatus and is not derived from
	 * it.
	 */
	private boolean connected;
	/**
	 * Defaults to 0 when the record is created.
	 */
	private int discoverServiceStatus;
	private BluetoothGattService service;
	/**
	 * The three characteristics are null until set, so a caller has to check before using one.
	 */
	private BluetoothGattCharacteristic writeCharacteristic;
	private BluetoothGattCharacteristic notifyCharacteristic;
	private BluetoothGattCharacteristic readCharacteristic;

	public BluetoothGatt getGatt() {
		return gatt;
	}

	public void setGatt(BluetoothGatt gatt) {
		this.gatt = gatt;
	}

	public String getDevAddr() {
		return devAddr;
	}

	public void setDevAddr(String devAddr) {
		this.devAddr = devAddr;
	}

	public void setDevSn(String devSn) {
		this.devSn = devSn;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public int getDiscoverServiceStatus() {
		return discoverServiceStatus;
	}

	public void setDiscoverServiceStatus(int discoverServiceStatus) {
		this.discoverServiceStatus = discoverServiceStatus;
	}

	public BluetoothGattService getService() {
		return service;
	}

	public void setService(BluetoothGattService service) {
		this.service = service;
	}

	public BluetoothGattCharacteristic getWriteCharacteristic() {
		return writeCharacteristic;
	}

	public void setWriteCharacteristic(BluetoothGattCharacteristic writeCharacteristic) {
		this.writeCharacteristic = writeCharacteristic;
	}

	public BluetoothGattCharacteristic getNotifyCharacteristic() {
		return notifyCharacteristic;
	}

	public void setNotifyCharacteristic(BluetoothGattCharacteristic notifyCharacteristic) {
		this.notifyCharacteristic = notifyCharacteristic;
	}

	public BluetoothGattCharacteristic getReadCharacteristic() {
		return readCharacteristic;
	}

	public void setReadCharacteristic(BluetoothGattCharacteristic readCharacteristic) {
		this.readCharacteristic = readCharacteristic;
	}
}
