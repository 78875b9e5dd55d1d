/*
 * Scan callbacks: start, one call per discovered device with its RSSI and raw scan record, and
 * stop.
 */
package com.cy.mmzl.ble;

import android.bluetooth.BluetoothDevice;

/**
 * scan device callback
 */
public interface FzBleScanDelegate {
    
    public void onStartScan();
    public void onDiscoverDevice(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord);
    public void onStopScan();
}
