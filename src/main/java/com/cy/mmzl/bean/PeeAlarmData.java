/*
 * Holds one alarm reading as strings plus an int id. Sameness depends only on account, baby and
 * alarm time; id, readings, isDel and createDate are ignored.
 */
package com.cy.mmzl.bean;

import java.io.Serializable;

/**
 * A wet alarm read from a sensor, kept by FinalDb until uploaded (isDel "0") and then marked "1".
 */
public class PeeAlarmData implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * An int that defaults to 0. equals ignores it, so the same alarm stored under two ids still
	 * compares equal.
	 */
	private int id;
	private String account;
	private String babyid;
	private String alarmtime;
	private String humi;
	private String temperature;
	private String isDel;
	private String createDate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getBabyid() {
		return babyid;
	}

	public void setBabyid(String babyid) {
		this.babyid = babyid;
	}

	public String getAlarmtime() {
		return alarmtime;
	}

	public void setAlarmtime(String alarmtime) {
		this.alarmtime = alarmtime;
	}

	public String getHumi() {
		return humi;
	}

	public void setHumi(String humi) {
		this.humi = humi;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getIsDel() {
		return isDel;
	}

	public void setIsDel(String isDel) {
		this.isDel = isDel;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	/**
	 * The same alarm when account, baby and alarm time match, so a re-sent history is not saved twice.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PeeAlarmData)) {
			return false;
		}
		PeeAlarmData d = (PeeAlarmData) o;
		// For example, two records with the same account, baby id and alarm time but different
		// humi values are equal.
		return eq(account, d.account) && eq(babyid, d.babyid) && eq(alarmtime, d.alarmtime);
	}

	private static boolean eq(String a, String b) {
		// Handles null: two nulls match, but a null and a value do not.
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		// Uses only alarmtime, which equal objects always share, so it agrees with equals. A null
		// time hashes to 0.
		return alarmtime == null ? 0 : alarmtime.hashCode();
	}
}
