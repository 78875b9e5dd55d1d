/*
 * Describes one hardware device linked to a baby. Serial number and Bluetooth address identify it,
 * while name, wet state, power, versions, signal strength and sensitivity describe its state.
 * equals and hashCode read only serial number and address, so two objects with those equal count
 * as one device in sets and maps regardless of their other fields.
 */
package com.cy.mmzl.bean;

import com.fz.afinal.annotation.sqlite.Id;

import java.io.Serializable;

public class Device implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id(column = "id")
	private String id;
	private String devsn; // String 硬件设备SN号
	private String babyid; // String 所属宝宝ID
	private String devname; // String 设备名字
	private String devaddress; // 开发板地址(用于获取连接) 硬件设备搜索到的蓝牙地址
	private int wet; // int 尿湿未尿湿，0：未尿湿，1：尿湿
	private int power; // int 电量值
	private int softVersion;// 软件版本
	/**
	 * -1 until set, unlike the other ints, which start at 0.
	 */
	private int devVersion = -1;// 连接此设备时的设备软件版本
	private String babyName; // String 宝宝昵称
	private int rssi;// 蓝牙信号强弱
	private int sensitivity;// 灵敏度

	
	public String getBabyid() {
		return babyid;
	}

	public void setBabyid(String babyid) {
		this.babyid = babyid;
	}

	public Device(){}
	
	/**
	 * Sets only serial number and address, the two fields equals and hashCode read; everything
	 * else keeps its default.
	 */
	public Device(String devSN,String devAddr){
		this.devaddress = devAddr;
		this.devsn = devSN;
	}
	
	public String getDevsn() {
		return devsn;
	}

	public void setDevsn(String devsn) {
		this.devsn = devsn;
	}

	public String getDevname() {
		return devname;
	}

	public void setDevname(String devname) {
		this.devname = devname;
	}

	public String getDevaddress() {
		return devaddress;
	}

	public void setDevaddress(String devaddress) {
		this.devaddress = devaddress;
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

	public String getBabyName() {
		return babyName;
	}

	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public int getSensitivity() {
		return sensitivity;
	}

	public void setSensitivity(int sensitivity) {
		this.sensitivity = sensitivity;
	}

	@Override
	public boolean equals(Object o) {
		// Casts the argument, then compares its serial number and then its address against this
		// object's fields.
		Device data = (Device) o;
		return data.getDevsn().equals(this.devsn)
				&& data.getDevaddress().equals(this.devaddress);
	}

	/**
	 * From the same serial number and address as equals, so equal devices meet in hashed sets and
	 * maps.
	 */
	@Override
	public int hashCode() {
		// Example: a null serial and address give 0; with only the serial null, the address hash
		// alone remains.
		return (devsn == null ? 0 : devsn.hashCode()) * 31
				+ (devaddress == null ? 0 : devaddress.hashCode());
	}
}
