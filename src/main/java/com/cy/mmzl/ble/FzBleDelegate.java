/*
 * Callback contract for GATT events: connect, disconnect, service discovery, characteristic read,
 * write and change, and remote RSSI reads, each with the BluetoothGatt and, for most, a status
 * code. onAutoConnect takes no arguments and returns a boolean chosen by the implementer.
 */
package com.cy.mmzl.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface FzBleDelegate {
	public void onDeviceConnected( BluetoothGatt gatt, int status );

	public void onDeviceDisConnected( BluetoothGatt gatt, int status );

	public void onServicesDiscovered( BluetoothGatt gatt, int status );

	public void onCharacteristicRead( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status );

	public void onCharacteristicWrite( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status );

	public void onCharacteristicChanged( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic );

	public void onReadRemoteRssi( BluetoothGatt gatt, int rssi, int status );
	
	public boolean onAutoConnect( );
		
}
