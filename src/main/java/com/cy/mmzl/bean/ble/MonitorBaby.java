/*
 * Holds one monitored baby's id and name, its pee-alarm device state, and a list of device serial
 * numbers that addDevSN keeps free of duplicates.
 */
package com.cy.mmzl.bean.ble;

import java.util.ArrayList;
import java.util.List;

/**
 * 监控的婴儿
 */
public class MonitorBaby {
	private String babyid;
	private String babyName;
	private PeeAlarmDevice peeAlarmDevice;
	private List<String> devSNs = new ArrayList<String>();
	
	public String getBabyid() {
		return babyid;
	}
	public void setBabyid(String babyid) {
		this.babyid = babyid;
	}
	public String getBabyName() {
		return babyName;
	}
	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}
	public PeeAlarmDevice getPeeAlarmDevice() {
		return peeAlarmDevice;
	}
	public void setPeeAlarmDevice(PeeAlarmDevice peeAlarmDevice) {
		this.peeAlarmDevice = peeAlarmDevice;
	}
	public List<String> getDevSNs() {
		return devSNs;
	}
	/**
	 * The list is stored by reference, and the other methods use it without a null check, so it
	 * must not be null.
	 */
	public void setDevSNs(List<String> devSNs) {
		this.devSNs = devSNs;
	}
	public boolean containsDevSN(String devSN){
		return devSNs.contains(devSN);
	}
	/**
	 * A linear contains check keeps each serial at most once; removeDevSN drops the first match
	 * and does nothing when the serial is absent.
	 */
	public void addDevSN(String devSN){
		if (!devSNs.contains(devSN)) {
			devSNs.add(devSN);
		}
	}
	public void removeDevSN(String devSN){
		devSNs.remove(devSN);
	}
	public void clearAll(){
		devSNs.clear();
	}
}
