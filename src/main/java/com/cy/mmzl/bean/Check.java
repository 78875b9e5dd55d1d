/*
 * Holds one check's fields as strings and defines identity by check_id alone. Two Check objects
 * from separate replies count as the same check when their ids match.
 */
package com.cy.mmzl.bean;

import java.io.Serializable;

/**
 * A health check of the baby's check plan (the checks list); check_time is the reminder "yyyy-MM-dd HH:mm:ss".
 */
public class Check implements Serializable {
	private static final long serialVersionUID = 1L;
	private String check_id;
	private String check_name;
	private String check_age;
	private String check_date;
	private String check_time;
	private String check_detail;
	/**
	 * isremind and ischeck are strings, and this class checks no values for them.
	 */
	private String isremind;
	private String ischeck;

	public String getCheck_id() {
		return check_id;
	}

	public void setCheck_id(String check_id) {
		this.check_id = check_id;
	}

	public String getCheck_name() {
		return check_name;
	}

	public void setCheck_name(String check_name) {
		this.check_name = check_name;
	}

	public String getCheck_age() {
		return check_age;
	}

	public void setCheck_age(String check_age) {
		this.check_age = check_age;
	}

	public String getCheck_date() {
		return check_date;
	}

	public void setCheck_date(String check_date) {
		this.check_date = check_date;
	}

	public String getCheck_time() {
		return check_time;
	}

	public void setCheck_time(String check_time) {
		this.check_time = check_time;
	}

	public String getCheck_detail() {
		return check_detail;
	}

	public void setCheck_detail(String check_detail) {
		this.check_detail = check_detail;
	}

	public String getIsremind() {
		return isremind;
	}

	public void setIsremind(String isremind) {
		this.isremind = isremind;
	}

	public String getIscheck() {
		return ischeck;
	}

	public void setIscheck(String ischeck) {
		this.ischeck = ischeck;
	}

	/**
	 * Equal when check_id matches, so an adapter row can be replaced by an updated check.
	 */
	@Override
	public boolean equals(Object o) {
		// For example, two checks with id "12" but different dates are equal. A null check_id on
		// this object makes the result false.
		return o instanceof Check && check_id != null && check_id.equals(((Check) o).check_id);
	}

	@Override
	public int hashCode() {
		// Agrees with equals: equal checks share a check_id and so share a hash. A null id hashes
		// to 0.
		return check_id == null ? 0 : check_id.hashCode();
	}
}
