/*
 * Mutable state record for one pee-alarm Bluetooth device. It holds identity (serial, MAC address,
 * name), readings such as wet status, battery, sensitivity, versions and signal strength, plus
 * connection and update flags and a connect time. Nothing is validated or derived: each setter
 * stores its argument as given and each getter returns it.
 */
package com.cy.mmzl.bean.ble;

/**
 * 尿湿提醒设备的状态信息
 */
public class PeeAlarmDevice {
	private String devSN; //设备编码
	private String devAddr; //设备MAC
	private String devName; //设备名称
	private int wet; //设备是否被水侵泡的状态
	private int power; //设备电量
	private int sensitivity; //灵敏度
	private int softVersion; //软件版本
	/**
	 * Starts at -1 rather than 0, so a reader can tell that no device version has been stored yet.
	 */
	private int devVersion = -1; //设备版本
	private int rssi; //信号强度
	/**
	 * Both flags start false and change only through their setters.
	 */
	private boolean isConnected=false; //设备是否已连接
	private boolean isUpdate=false; //设备是否在更新
	private long connectTime; //连接时间
	
	public String getDevSN() {
		return devSN;
	}
	public void setDevSN(String devSN) {
		this.devSN = devSN;
	}
	public String getDevAddr() {
		return devAddr;
	}
	public void setDevAddr(String devAddr) {
		this.devAddr = devAddr;
	}
	public String getDevName() {
		return devName;
	}
	public void setDevName(String devName) {
		this.devName = devName;
	}
	public int getWet() {
		return wet;
	}
	public void setWet(int wet) {
		this.wet = wet;
	}
	public int getPower() {
		return power;
	}
	public void setPower(int power) {
		this.power = power;
	}
	public int getSensitivity() {
		return sensitivity;
	}
	public void setSensitivity(int sensitivity) {
		this.sensitivity = sensitivity;
	}
	public int getSoftVersion() {
		return softVersion;
	}
	public void setSoftVersion(int softVersion) {
		this.softVersion = softVersion;
	}
	public int getDevVersion() {
		return devVersion;
	}
	public void setDevVersion(int devVersion) {
		this.devVersion = devVersion;
	}
	public int getRssi() {
		return rssi;
	}
	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
	public boolean isConnected() {
		return isConnected;
	}
	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}
	public boolean isUpdate() {
		return isUpdate;
	}
	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}
	/**
	 * Stores the value unchanged with no check or conversion, so the unit is whatever the caller
	 * passes.
	 */
	public void setConnectTime(long currentTimeMillis) {
		connectTime = currentTimeMillis;
	}
	public long getConnectTime() {
		return connectTime;
	}
	
}
