/*
 * Carries one read's device address, raw bytes and serial through serialization.
 */
package com.cy.mmzl.ble;

import java.io.Serializable;

/** A characteristic read, broadcast by FzBleService as the "BLE_BC_DATA" extra. */
public class BleBCData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String deviceAddress;
	private byte[] data;
	private String devSN;

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		// The array is stored as given, and getData returns that same array, not a copy.
		this.data = data;
	}

	public void setDevSN(String devSN) {
		this.devSN = devSN;
	}
}
