/*
 * Carries one vaccine entry: id, name, age, detail text, check date, reminder time and two flag
 * values, all held as strings, plus an int index. Identity rests on vaccine_id alone: equals and
 * hashCode read only that field, so two entries with the same id count as one in sets and maps
 * whatever their other values.
 */
package com.cy.mmzl.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class structure; adding or
 * removing a field changes it and breaks reading earlier serialized instances.
 */
public class Vaccine implements Serializable {

	
	private String vaccine_id;
	private String vaccine_name;
	private String vaccine_age;
	private String vaccine_detail;
	private String check_date;
	private String  remind_time;
	private String  isremind;
	private String isvaccine;
	/**
	 * The only numeric field; it defaults to 0 until setIndex is called.
	 */
	private int  index;
	
	
	public String getVaccine_id() {
		return vaccine_id;
	}

	public void setVaccine_id(String vaccine_id) {
		this.vaccine_id = vaccine_id;
	}

	public String getVaccine_name() {
		return vaccine_name;
	}

	public void setVaccine_name(String vaccine_name) {
		this.vaccine_name = vaccine_name;
	}

	public String getVaccine_age() {
		return vaccine_age;
	}

	public void setVaccine_age(String vaccine_age) {
		this.vaccine_age = vaccine_age;
	}

	public String getVaccine_detail() {
		return vaccine_detail;
	}

	public void setVaccine_detail(String vaccine_detail) {
		this.vaccine_detail = vaccine_detail;
	}

	public String getCheck_date() {
		return check_date;
	}

	public void setCheck_date(String check_date) {
		this.check_date = check_date;
	}

	public String getRemind_time() {
		return remind_time;
	}

	public void setRemind_time(String remind_time) {
		this.remind_time = remind_time;
	}

	public String getIsremind() {
		return isremind;
	}

	public void setIsremind(String isremind) {
		this.isremind = isremind;
	}

	public String getIsvaccine() {
		return isvaccine;
	}

	public void setIsvaccine(String isvaccine) {
		this.isvaccine = isvaccine;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	

	@Override
	public boolean equals(Object o) {
		// Casts the argument and compares ids with String.equals; a null vaccine_id on this object
		// throws NullPointerException, while a null id on the other object simply gives false.
		Vaccine v = (Vaccine) o;
		return vaccine_id.equals(v.getVaccine_id());
	}

	/** From vaccine_id alone, as equals. */
	@Override
	public int hashCode() {
		// A null vaccine_id throws NullPointerException here, so the id must be set before the
		// entry goes into a hash set or map.
		return vaccine_id.hashCode();
	}

	

}
